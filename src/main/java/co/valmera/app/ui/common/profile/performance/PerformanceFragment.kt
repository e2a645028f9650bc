/*
 * Lists the student's test_results, titled by testName with "Marks: …" and "Out of: …" lines
 * beneath, leaving out any line whose field is absent or null; a click does nothing, since
 * onRowClicked keeps the base class's empty body.
 */
package co.valmera.app.ui.common.profile.performance

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter
import com.google.gson.JsonObject

/** The performance tab: the student's test results. */
class PerformanceFragment : ProfileTabFragment() {
    override fun fetch() = presenter.fetchRecords("test_results", ProfileTabPresenter.filter("studentId", metaData.studentId))

    override fun title(row: JsonObject) = ProfileTabPresenter.text(row, "testName")

    override fun subTitle(row: JsonObject) = lines(row, "marks", "Marks", "maxMarks", "Out of")

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: TabsResponseModel.Tab?) = PerformanceFragment().withArgs(metaData, tab)
    }
}
