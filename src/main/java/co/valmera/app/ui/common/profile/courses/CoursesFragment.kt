/*
 * A profile tab listing the user's course purchase rows, titled by course name and subtitled from
 * the amount paid.
 */
package co.valmera.app.ui.common.profile.courses

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter
import com.google.gson.JsonObject

/** The courses tab: the user's course purchases. */
class CoursesFragment : ProfileTabFragment() {
    /**
     * Filters by userId rather than studentId, so it needs no students record.
     */
    override fun fetch() = presenter.fetchRecords("course_purchases", ProfileTabPresenter.filter("userId", metaData.userId))

    override fun title(row: JsonObject) = ProfileTabPresenter.text(row, "courseName")

    /**
     * The subtitle takes the amount field, labelled "Paid" by the base's lines helper.
     */
    override fun subTitle(row: JsonObject) = lines(row, "amount", "Paid")

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: TabsResponseModel.Tab?) = CoursesFragment().withArgs(metaData, tab)
    }
}
