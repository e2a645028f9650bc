/*
 * Declares how the test stats screen receives a student's result, or learns that the result came
 * back empty.
 */
package co.valmera.app.ui.screens.store.teststats

import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.ui.base.BaseView

/** A store course test's result for the student: the first and the latest attempt. */
interface StoreTestStatsView : BaseView {
    fun showTestStats(studentTestStats: StudentTestStatsv2)

    fun onRetry()
}
