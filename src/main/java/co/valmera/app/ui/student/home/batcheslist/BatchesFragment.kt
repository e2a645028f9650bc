/*
 * A list tab that asks BatchListPresenter for batches, keeps the full result, and shows it through
 * ListTabFragment, filtered by the current search text. showBatches also uses up a one-off batch
 * code from the arguments to open that batch directly. The host home activity sends search text
 * through HomeSearchListener. The presenter's role decides which details screen or add action is
 * used.
 */
package co.valmera.app.ui.student.home.batcheslist

import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.home.ListTabFragment
import co.valmera.app.ui.home.search.HomeSearchListener
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/**
 * The batches tab of the homes: the user's batches; a batch opens its details (the tutor's or the student's
 * screen). A push's batch code opens that batch at once, on the tab the push names. The FAB adds a batch (tutor)
 * or asks for a batch code to join (student, parent). The toolbar search filters the list by name.
 */
open class BatchesFragment : ListTabFragment<BatchList>(), BatchListView, HomeSearchListener {

    /** The host of the batches tab. */
    interface BatchesListener

    @Inject
    lateinit var presenter: BatchListPresenter<BatchListView>

    /**
     * The last full list from the presenter; filtering always starts from it, so clearing the
     * search brings back every batch.
     */
    private var batches = ArrayList<BatchList>()
    private var query: String? = null

    /**
     * Each row takes its title from the name and its second text from batchCode, and the third
     * value is always null; a tap opens the batch with no tab name.
     */
    override val adapter = EntriesAdapter<BatchList>({ it.name }, { it.batchCode }, { null }) { openBatch(it.batchCode, null) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        activityComponent.inject(this)
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) {
        (activity as? BaseHomeActivity)?.setSearchListener(this)
        // PARAM_TO_PERFORM is passed on to setUpList; a missing bundle or key counts as false.
        setUpList(view, arguments?.getBoolean(PARAM_TO_PERFORM) == true)
    }

    override fun fetch() = presenter.fetchBatches()

    /** Loads the list again (the tab came back into view). */
    fun refresh() {
        // Does nothing while the view is gone or before data has been loaded once, so coming back
        // to the tab never starts a fetch too early.
        if (view != null && isDataLoaded) fetch()
    }

    fun onTabSelected() = refresh()

    override fun showBatches(batches: ArrayList<BatchList>) {
        this.batches = batches
        showFiltered()
        // The push code is removed before the batch opens, so a later refresh that delivers the
        // list again does not reopen it.
        val pushCode = arguments?.getString(PARAM_BATCH_CODE)
        if (!pushCode.isNullOrEmpty()) {
            arguments?.remove(PARAM_BATCH_CODE)
            openBatch(pushCode, arguments?.getString(PARAM_TAB_NAME))
        }
    }

    private fun showFiltered() {
        val q = query
        // Case-insensitive substring match on the trimmed query, and batches with a null name
        // never match; for example, the query " phy " matches "Physics 11".
        showItems(if (q.isNullOrBlank()) batches else batches.filter { it.name?.contains(q.trim(), true) == true })
    }

    override fun onSearchQueryChanged(tabTitle: String?, query: String?) {
        // A null tab title applies to every tab; any other title that is not SCREEN_BATCHES
        // belongs to another tab, so this tab's filter stays as it was.
        if (tabTitle != null && tabTitle != "SCREEN_BATCHES") return
        this.query = query
        showFiltered()
    }

    /** The batch's details: BatchDetailsActivity for tutors, StudentBatchDetailsActivity for students and parents. */
    fun openBatch(batchCode: String?, tabName: String?) {
        val screen = if (presenter.isTutor) BatchDetailsActivity::class.java else StudentBatchDetailsActivity::class.java
        // The extra key is the literal string PARAM_BATCH_CODE, the same text as the argument
        // constant; the tab is added under param_open_tab only when one is given.
        val intent = Intent(requireContext(), screen).putExtra("PARAM_BATCH_CODE", batchCode)
        if (!tabName.isNullOrEmpty()) intent.putExtra("param_open_tab", tabName)
        startActivity(intent)
    }

    /** A tutor adds a batch (CreateBatchActivity); a student or parent joins one by its code. */
    open fun onFabClicked() {
        if (presenter.isTutor) startActivity(Intent(requireContext(), CreateBatchActivity::class.java))
        else (activity as? StudentHomeActivity)?.showBatchCodeDialog(null)
    }

    fun onAddBatchClicked() = onFabClicked()

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_TAB_NAME = "PARAM_TAB_NAME"
        const val PARAM_TO_PERFORM = "PARAM_TO_PERFORM"

        @JvmStatic
        @JvmOverloads
        fun newInstance(batchCode: String?, tabName: String?, toPerform: Boolean = false) =
            BatchesFragment().withArgs(batchCode, tabName, toPerform)

        /**
         * Generic over subclasses, so their builders get their own type back with the same three
         * arguments set.
         */
        fun <T : BatchesFragment> T.withArgs(batchCode: String?, tabName: String?, toPerform: Boolean): T = apply {
            arguments = Bundle().apply {
                putString(PARAM_BATCH_CODE, batchCode)
                putString(PARAM_TAB_NAME, tabName)
                putBoolean(PARAM_TO_PERFORM, toPerform)
            }
        }
    }
}
