/*
 * Shows the store's course-list filters in a bottom sheet and returns them with the user's picks.
 * `setFilters` must come before the view is built, because the rows are drawn only by
 * `showFilters`, which runs in `onCreateView` and again after an "all filters" result. Check boxes
 * and sliders write their picks straight into the sheet's own copies of the filters, and Apply
 * hands those copies to the listener. A range filter is shown as a slider, and any other type as
 * check boxes for its first few options, with a link to `AllFiltersActivity` for the rest.
 */
package co.valmera.app.ui.common.videostore.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.RangeSlider

/**
 * The course list's filters: a few options of each (all of them through AllFiltersActivity) or its range;
 * Apply hands the filters with their picks back.
 */
class GenericFilterSheet : BottomSheetDialogFragment() {

    interface FilterSelectionListener {
        fun onFiltersApplied(filters: ArrayList<GenericFilter>)
    }

    private var listener: FilterSelectionListener? = null
    /**
     * Without `setFilters`, the sheet shows no filters, and Apply hands back an empty list.
     */
    private var filters = ArrayList<GenericFilter>()
    private var container: LinearLayout? = null

    fun setFilterListener(listener: FilterSelectionListener) {
        this.listener = listener
    }

    /** The filters shown (copies of the sheet's own: the host refills its list from what Apply hands back). */
    fun setFilters(filters: ArrayList<GenericFilter>) {
        this.filters = filters.mapTo(ArrayList()) { GenericFilter(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_generic_filter_sheet, parent, false)
        container = view.findViewById(R.id.ll_filters)
        view.findViewById<Button>(R.id.btn_apply).setOnClickListener {
            // A sheet closed without Apply hands back nothing, and the host's filters keep their
            // picks, since only copies were changed.
            listener?.onFiltersApplied(filters)
            dismiss()
        }
        showFilters()
        return view
    }

    private fun showFilters() {
        val box = container ?: return
        // Every call rebuilds all rows, so each check box and slider is drawn again from the
        // filter's current picks.
        box.removeAllViews()
        filters.forEachIndexed { position, filter ->
            box.addView(TextView(requireContext()).apply { text = filter.title() })
            // The type is compared ignoring case. Every type other than "range" is drawn as a list
            // of options.
            if (filter.filterType().equals("range", true)) {
                // A range whose end is not above its start gets no slider, only its title.
                if (filter.rangeEnd() > filter.rangeStart()) box.addView(RangeSlider(requireContext()).apply {
                    valueFrom = filter.rangeStart().toFloat()
                    valueTo = filter.rangeEnd().toFloat()
                    // The start is held inside the range, and an end of 0 counts as unset and
                    // becomes the range's end. For a range of 100 to 5000 with no picks, this
                    // gives 100 and 5000.
                    values = listOf(filter.selectedStart().coerceIn(filter.rangeStart(), filter.rangeEnd()).toFloat(),
                        (if (filter.selectedEnd() == 0) filter.rangeEnd() else filter.selectedEnd()).toFloat())
                    // The slider's values are stored as whole numbers, with any fraction cut off.
                    addOnChangeListener { slider, _, _ ->
                        filter.setSelectedStart(slider.values[0].toInt())
                        filter.setSelectedEnd(slider.values[1].toInt())
                    }
                })
            } else {
                // Only the first `SHOWN_OPTIONS` options get check boxes here.
                filter.options().take(SHOWN_OPTIONS).forEach { option -> box.addView(optionView(filter, option)) }
                // The "view all" link shows only when options are left over. With 7 options, for
                // example, 5 check boxes and the link are shown.
                if (filter.options().size > SHOWN_OPTIONS) box.addView(TextView(requireContext()).apply {
                    setText(R.string.store_view_all)
                    setOnClickListener {
                        // The filter's position goes out with the request so that the result finds
                        // the same filter. The picks go out as a copy.
                        startActivityForResult(Intent(requireContext(), AllFiltersActivity::class.java)
                            .putExtra(AllFiltersActivity.EXTRA_TYPE_ID, filter.id())
                            .putExtra(AllFiltersActivity.EXTRA_TITLE, filter.title())
                            .putExtra(AllFiltersActivity.EXTRA_TYPE, filter.filterType())
                            .putExtra(AllFiltersActivity.SELECTED_IDS, HashMap(filter.selectedOptions()))
                            .putExtra(AllFiltersActivity.POSITION, position), REQUEST_ALL_FILTERS)
                    }
                })
            }
        }
    }

    private fun optionView(filter: GenericFilter, option: NameId) = CheckBox(requireContext()).apply {
        text = option.name
        isChecked = filter.selectedOptions().containsKey(option.id)
        setOnCheckedChangeListener { _, isChecked ->
            if (filter.filterType().equals("radio", true)) filter.selectedOptions().clear()
            if (isChecked) filter.selectedOptions()[option.id] = option else filter.selectedOptions().remove(option.id)
            // A radio filter redraws every row, so that boxes of dropped picks show unchecked.
            if (filter.filterType().equals("radio", true)) showFilters()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_ALL_FILTERS || resultCode != Activity.RESULT_OK || data == null) return
        // A missing or out-of-range position is ignored.
        val filter = filters.getOrNull(data.getIntExtra(AllFiltersActivity.POSITION, -1)) ?: return
        // The filter's picks are replaced by the returned ones. With no map returned, it is left
        // with none.
        filter.selectedOptions().clear()
        (data.getSerializableExtra(AllFiltersActivity.SELECTED_IDS) as? HashMap<Int, NameId>)?.let { filter.selectedOptions().putAll(it) }
        showFilters()
    }

    companion object {
        /**
         * The number of options that get check boxes before the "view all" link.
         */
        private const val SHOWN_OPTIONS = 5
        private const val REQUEST_ALL_FILTERS = 4101
    }
}
