/*
 * A profile tab that lists homework submission rows through the shared tab base; it supplies only
 * the query and how a row is titled and subtitled.
 */
package co.valmera.app.ui.common.profile.assignments

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter
import com.google.gson.JsonObject

/** The assignments tab: the student's homework submissions. */
class AssignmentsFragment : ProfileTabFragment() {
    /**
     * Filters by metaData's studentId, which MvpPresenter fills from the students record.
     */
    override fun fetch() = presenter.fetchRecords("homework_submissions", ProfileTabPresenter.filter("studentId", metaData.studentId))

    override fun title(row: JsonObject) = ProfileTabPresenter.text(row, "title")

    override fun subTitle(row: JsonObject) = lines(row, "status", "Status")

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: TabsResponseModel.Tab?) = AssignmentsFragment().withArgs(metaData, tab)
    }
}
