/*
 * Declares the grading screen's callbacks: show the loaded grades, and close after a save.
 */
package co.valmera.app.ui.common.customgrading

import co.valmera.app.data.model.gradingSetting.GradingSetting
import co.valmera.app.ui.base.BaseView

interface GradingView : BaseView {
    fun showGrades(grades: GradingSetting)

    fun goBack()
}
