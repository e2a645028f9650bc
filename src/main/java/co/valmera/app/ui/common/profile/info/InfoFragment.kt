/*
 * Turns the info tab's rows, which the presenter tags in their "row" field as "section", "parent"
 * or "manage", into titles, subtitles and click actions. fetch asks the presenter for all rows at
 * once. showInfo hands the user's name to a Listener host before the list is drawn. A click opens
 * the screen that fits the row's kind through startActivityForResult, and any RESULT_OK that comes
 * back re-runs fetch, so an edit appears as a fresh load of the whole tab.
 */
package co.valmera.app.ui.common.profile.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.ui.common.bottomSheet.ActivityComponentProvider
import co.valmera.app.ui.common.bottomSheet.BottomSheetHelper
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.edituserprofile.EditUserProfile
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter.text
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity
import co.valmera.app.ui.tutor.editstudentparent.EditStudentParentActivity
import co.valmera.app.data.model.base.ParentBaseModel
import co.valmera.app.utils.Analytics
import co.valmera.gca.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.ArrayList

/**
 * The info tab: the user's details, a row per section the server defines; the user, or staff who manage students,
 * edit a section (EditUserProfile). For a student also their status (make inactive / remove, through the profile's
 * options) and their parent (add or edit).
 */
class InfoFragment : ProfileTabFragment() {

    /** The profile hears the user's name as the details give it. */
    interface Listener {
        fun showUserName(name: String)
    }

    override fun fetch() = presenter.fetchInfo(metaData)

    override fun showInfo(userName: String?, rows: ArrayList<JsonObject>) {
        // A null name leaves whatever name the host already shows; a host that isn't a Listener
        // gets nothing.
        if (userName != null) (activity as? Listener)?.showUserName(userName)
        showRecords(rows)
    }

    /**
     * Rows tagged "section" fall to else and are titled by their sectionName from the server.
     */
    override fun title(row: JsonObject): String? = when (text(row, "row")) {
        "parent" -> "Parent"
        "manage" -> "Student status"
        else -> text(row, "sectionName")
    }

    /**
     * A parent row with parentId shows the name and mobile joined by ", ", dropping whichever is
     * null; without parentId it invites adding one. The status row reads Active only when isActive
     * equals the YES value. A section shows one "label: value" line per sub-section, with "-"
     * where fill found no value, and the subtitle is null when there is no subSections array.
     */
    override fun subTitle(row: JsonObject): String? = when (text(row, "row")) {
        "parent" -> if (row.has("parentId")) listOfNotNull(text(row, "name"), text(row, "mobile")).joinToString(", ") else "Add parent"
        "manage" -> if (row.get("isActive").asInt == Analytics.YesNo.YES.value) "Active" else "Inactive"
        else -> row.getAsJsonArray("subSections")?.joinToString("\n") {
            val field = it.asJsonObject
            "${text(field, "subSectionName")}: ${text(field, "value") ?: "-"}"
        }
    }

    override fun onRowClicked(row: JsonObject) {
        when (text(row, "row")) {
            // A student's parent is edited or deleted (EditStudentParentActivity: its mobile with the country code, as
            // the screen shows and saves it), a missing one added.
            "parent" -> if (row.has("parentId")) startActivityForResult(Intent(requireContext(), EditStudentParentActivity::class.java)
                .putExtra("param_profile", ParentBaseModel().apply {
                    parentId = row.get("parentId").asInt
                    name = text(row, "name")
                    // A value of exactly 10 characters gets the prefix, e.g. "9876543210" becomes
                    // "919876543210"; any other length passes unchanged.
                    mobile = text(row, "mobile")?.let { if (it.length == 10) "91$it" else it }
                    signedUp = row.get("signedUp").asInt
                })
                .putExtra("param_student_id", metaData.studentId), AddEditParentActivity.ACTIVITY_RC)
            else startActivityForResult(Intent(requireContext(), AddEditParentActivity::class.java)
                .putExtra(AddEditParentActivity.EXTRA_STUDENT_ID, metaData.studentId), AddEditParentActivity.ACTIVITY_RC)
            "manage" -> (activity as? ActivityComponentProvider)?.let { host ->
                val active = row.get("isActive").asInt == Analytics.YesNo.YES.value
                // The sheet opens only when the host implements ActivityComponentProvider; the
                // first option's label follows the current status, so an active student is offered
                // "Make Inactive".
                BottomSheetHelper(childFragmentManager, host, true).showOptions(arrayListOf(
                    MyBottomSheetDTO(if (active) "Make Inactive" else "Make Active", R.drawable.ic_user_placeholder, 22),
                    MyBottomSheetDTO("Remove Student", R.drawable.ic_chat_delete_new, 23)), "STUDENT_OPTIONS")
            }
            else -> if (presenter.canManage() || presenter.isOwnProfile(metaData)) {
                // The row's JSON, filled values included, is mapped onto InfoAdapterModel by field
                // name, so the editor receives the sub-sections with their current values.
                val section = Gson().fromJson(row, InfoAdapterModel::class.java)
                startActivityForResult(Intent(requireContext(), EditUserProfile::class.java)
                    .putExtra(EditUserProfile.userIdKey, metaData.userId)
                    .putExtra(EditUserProfile.paramsDataKey, Bundle().apply { putParcelable(EditUserProfile.paramsDataKey, section) }),
                    EditUserProfile.updateRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code isn't checked: a RESULT_OK from either parent screen or the section
        // editor refetches the whole tab.
        if (resultCode == Activity.RESULT_OK) fetch()
    }

    companion object {
        /**
         * The user and the tab travel as fragment arguments through withArgs, so they survive the
         * fragment being recreated.
         */
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: TabsResponseModel.Tab?) = InfoFragment().withArgs(metaData, tab)
    }
}
