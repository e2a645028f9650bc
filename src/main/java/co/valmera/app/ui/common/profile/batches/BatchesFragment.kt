/*
 * A profile tab listing batches, which also lets a tutor add the student to more batches. After
 * the records show, it tells a host that implements Listener whether the add button should appear.
 * A click fetches the tutor's batches, and showBatchChoices filters out the joined ones and offers
 * the rest in a dialog that calls addToBatch.
 */
package co.valmera.app.ui.common.profile.batches

import androidx.appcompat.app.AlertDialog
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter
import co.valmera.app.utils.Analytics
import com.google.gson.JsonObject
import java.util.ArrayList

/**
 * The batches tab: a student's batches (or a tutor's). On a student's profile the profile's button adds the student
 * to another of the tutor's batches.
 */
class BatchesFragment : ProfileTabFragment() {

    /** The profile shows its button while the tab can add to a batch. */
    interface Listener {
        fun onFabVisibilityChanged(show: Boolean)
    }

    override fun fetch() = presenter.fetchBatches(metaData)

    override fun title(row: JsonObject) = ProfileTabPresenter.text(row, "name")

    override fun subTitle(row: JsonObject) = lines(row, "batchCode", "Code")

    override fun showRecords(records: ArrayList<JsonObject>) {
        // The button shows only for a student profile with a known students record, that is, when
        // studentId is not -1.
        super.showRecords(records)
        (activity as? Listener)?.onFabVisibilityChanged(metaData.type == Analytics.UserType2.STUDENT.value && metaData.studentId != -1)
    }

    fun onFabClicked() = presenter.fetchBatchChoices()

    /** The tutor's batches the student is not in yet, to pick one. */
    override fun showBatchChoices(batches: ArrayList<BatchList>) {
        // Joined batches are matched by text: a row whose "id" is "12" excludes the batch whose
        // batchId is 12.
        val joined = adapter.getItems().map { ProfileTabPresenter.text(it, "id") }
        val choices = batches.filter { it.batchId.toString() !in joined }
        // With nothing left to offer, a toast replaces the dialog.
        if (choices.isEmpty()) {
            showToast("The student is in all your batches")
            return
        }
        // The picked index refers to the filtered choices, not to the full list.
        AlertDialog.Builder(requireContext()).setTitle("Add to batch")
            .setItems(choices.map { it.name }.toTypedArray()) { _, which -> presenter.addToBatch(metaData, choices[which]) }
            .show()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(metaData: MetaData, tab: TabsResponseModel.Tab?, batchCode: String? = null) =
            BatchesFragment().withArgs(metaData, tab).apply { arguments?.putString(PARAM_BATCH_CODE, batchCode) }

        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
    }
}
