/*
 * Shows the recipient picker's filters as check-box sections and returns the user's choices to the
 * picker. The four maps passed in hold the applied choices and belong to the caller. Each time the
 * view is built, they are copied into `picks`, and the check boxes edit only those copies.
 * `onCheckChanged` reaches the right copy through three parallel lists (`sections`, `maps`,
 * `adapters`), which are indexed by the order in which sections were added. Apply writes the
 * copies back into the caller's maps and then calls `SelectRecipientActivity.setFilterLists`.
 */
package co.valmera.app.ui.common.chat.filters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.filters.AppDownloads
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.common.chat.chatwindow.FilterCheckboxAdapter
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The recipient picker's filters: user types, batches (the first few, and all of them on their own
 * screen), courses and app downloads, as check boxes. Apply hands the choices to the picker, which
 * loads the recipients again.
 */
class FilterBottomSheet(
    private val recipientTypes: List<UserType> = ArrayList(),
    private val batchTypes: List<UserType> = ArrayList(),
    private val courseTypes: List<UserType> = ArrayList(),
    private val appDownloads: AppDownloads? = null,
    private val recipientsMap: HashMap<Int, UserType> = HashMap(),
    private var batchesMap: HashMap<Int, UserType> = HashMap(),
    private val coursesMap: HashMap<Int, UserType> = HashMap(),
    private val appDownloadsMap: HashMap<Int, UserType> = HashMap()
) : BottomSheetDialogFragment(), FilterCheckboxAdapter.SelectionListener {

    companion object {
        const val EXTRA_FILTER_TYPE = "EXTRA_FILTER_TYPE"
        const val EXTRA_SELECTED_FILTERS = "EXTRA_SELECTED_FILTERS"
        const val REQUEST_ALL_BATCHES = 4501
    }

    private val sections = ArrayList<List<UserType>>()
    private val maps = ArrayList<HashMap<Int, UserType>>()
    private val adapters = ArrayList<FilterCheckboxAdapter>()
    /** The picks while the sheet shows (copies of the applied ones, which Apply alone changes). */
    private var picks = listOf<HashMap<Int, UserType>>()

    /** A sheet that the system re-creates (after a rotation, say) has lost its picker's filters: it closes. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_filter_bottom_sheet, container, false)
        val list = view.findViewById<LinearLayout>(R.id.ll_filter_sections)
        // A rebuilt view starts the parallel lists again, so the section indexes the adapters hold
        // match the new lists.
        sections.clear(); maps.clear(); adapters.clear()
        picks = listOf(recipientsMap, batchesMap, coursesMap, appDownloadsMap).map { HashMap(it) }
        addSection(inflater, list, "Recipients", recipientTypes, picks[0], true)
        addSection(inflater, list, "Batches", batchTypes, picks[1], false)
        addSection(inflater, list, "Courses", courseTypes, picks[2], true)
        // The app-downloads section appears only when there is such a filter, and it takes its
        // title from it. `picks[3]` exists either way.
        appDownloads?.let { addSection(inflater, list, it.title, it.appDownloadsList, picks[3], true) }
        view.findViewById<Button>(R.id.btn_apply_filters).setOnClickListener {
            // Clearing and refilling keeps the caller's own map objects, so any other references
            // the caller holds to them see the applied choices.
            listOf(recipientsMap, batchesMap, coursesMap, appDownloadsMap).forEachIndexed { i, applied -> applied.clear(); applied.putAll(picks[i]) }
            (activity as? SelectRecipientActivity)?.setFilterLists(recipientTypes, batchTypes, courseTypes,
                appDownloads?.appDownloadsList ?: ArrayList(), recipientsMap, batchesMap, coursesMap, appDownloadsMap)
            dismiss()
        }
        return view
    }

    private fun addSection(inflater: LayoutInflater, parent: LinearLayout, title: String?, items: List<UserType>,
                           selected: HashMap<Int, UserType>, showAll: Boolean) {
        // An empty section gets no view and no index. With no recipient types, for example, the
        // batches section gets index 0, and `maps[0]` is then `picks[1]`.
        if (items.isEmpty()) return
        val header = inflater.inflate(R.layout.item_filter_section, parent, false)
        header.findViewById<TextView>(R.id.tv_section_title).text = title
        val recycler = header.findViewById<RecyclerView>(R.id.rv_section)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // `sections.size`, read before the add below, becomes the section's index: the position
        // its items, picks and adapter take in the three lists.
        val adapter = FilterCheckboxAdapter(requireContext(), ArrayList(items), sections.size, showAll, this, { showAllBatches() })
        adapter.setSelectedFilters(selected)
        recycler.adapter = adapter
        // The three lists are added to together, so one index reaches a section's items, picks and
        // adapter alike.
        sections.add(items); maps.add(selected); adapters.add(adapter)
        parent.addView(header)
    }

    /**
     * The batches screen starts from the unapplied batch picks. `REQUEST_ALL_BATCHES` marks its
     * result for `onActivityResult`.
     */
    private fun showAllBatches() {
        val intent = Intent(requireActivity(), ShowAllFiltersActivity::class.java)
            .putExtra(EXTRA_FILTER_TYPE, 1)
            .putExtra(EXTRA_SELECTED_FILTERS, picks[1])
        requireActivity().startActivityForResult(intent, REQUEST_ALL_BATCHES)
    }

    override fun onCheckChanged(position: Int, subPosition: Int, checked: Boolean) {
        // A negative position is ignored.
        if (position < 0) return
        val item = sections[subPosition][position]
        // Picks are keyed by item id, so checking the same item twice keeps one entry.
        if (checked) maps[subPosition][item.id] = item else maps[subPosition].remove(item.id)
    }

    /** The batches chosen on their own screen replace those chosen here. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result of the batches screen that has data is taken.
        if (requestCode != REQUEST_ALL_BATCHES || resultCode != Activity.RESULT_OK || data == null) return
        // A result without a map of picks changes nothing.
        val chosen = data.getSerializableExtra(EXTRA_SELECTED_FILTERS) as? HashMap<Int, UserType> ?: return
        picks[1].clear()
        picks[1].putAll(chosen)
        // Every section is redrawn, though only the batch picks change.
        adapters.forEach { it.notifyDataSetChanged() }
    }
}
