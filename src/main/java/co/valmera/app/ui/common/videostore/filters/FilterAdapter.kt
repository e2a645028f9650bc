/*
 * Shows a filter's options as check boxes, ticking those whose id is in the selected map. The list
 * can be capped to itemSize rows, and each tick or untick is reported to the listener with the
 * option's id.
 */
package co.valmera.app.ui.common.videostore.filters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.utils.Analytics
import co.valmera.gca.R

/** The options of a filter, each ticked when it is among the selected ones. */
class FilterAdapter(
    private val selectionListener: SelectionListener,
    private val itemList: ArrayList<NameId>,
    private val itemSize: Int,
    private val showListing: Boolean,
    private val mSelectionType: Analytics.SelectionType
) : RecyclerView.Adapter<FilterAdapter.Holder>() {

    interface SelectionListener {
        fun onItemSelected(categoryId: Int, item: NameId, isChecked: Boolean)

        fun onVideoClicked(videoId: Int, position: Int, categoryId: Int, subCategoryId: Int, viewType: Int)
    }

    /**
     * The caller's map is kept as given, not copied, so later changes to it show on the next
     * redraw.
     */
    private var selected: Map<Int, NameId> = HashMap()

    fun setSelectedItems(selected: Map<Int, NameId>) {
        this.selected = selected
        notifyDataSetChanged()
    }

    /**
     * The list passed to the constructor is changed in place; a refresh empties it before the new
     * page is added.
     */
    fun updateList(isRefresh: Boolean, list: ArrayList<NameId>) {
        if (isRefresh) itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_option, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = itemList[position]
        // The old handler is removed first so that setting the tick on a recycled row does not
        // report a change.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = item.name
        holder.check.isChecked = selected.containsKey(item.id)
        holder.check.setOnCheckedChangeListener { _, isChecked -> selectionListener.onItemSelected(item.id, item, isChecked) }
    }

    /**
     * itemSize caps the rows only when it is from 0 up to one less than the list size; with
     * itemSize 5 and 12 options 5 rows show, while -1 or 12 shows all.
     */
    override fun getItemCount() = if (itemSize in 0 until itemList.size) itemSize else itemList.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_option)
    }
}
