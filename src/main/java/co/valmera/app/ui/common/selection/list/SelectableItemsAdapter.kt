/*
 * Shows a list of selectable items in which each tap toggles a tick. Ticks live in a map keyed by
 * item id, separate from the rows on show. Filtering only changes which items are shown and leaves
 * the map alone, so ticks survive a search. Binding copies the map's state onto each item and
 * picks the row's marker, and after every toggle the listener hears the new tick count.
 */
package co.valmera.app.ui.common.selection.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable
import co.valmera.app.utils.DateUtils2
import co.valmera.gca.R

/**
 * A list of [Selectable] items, each ticked or not by a tap. The ticked ones are kept by item id
 * ([getSelectedMap]); a search ([getFilter]) narrows the rows shown without losing ticks.
 */
class SelectableItemsAdapter(private val allItems: ArrayList<Selectable>) :
    RecyclerView.Adapter<SelectableItemsAdapter.ItemViewHolder>(), Filterable {

    interface SelectionListener {
        /** [value] is how many items are ticked now. */
        fun onSelectionChanged(value: Int)
    }

    /**
     * Starts as the full list; publishResults replaces it with the filtered one.
     */
    private var shownItems: List<Selectable> = allItems
    /**
     * Keyed by itemId, so two items that share an id count as one tick. Insertion order is kept.
     */
    private val selectedMap = LinkedHashMap<String, Selectable>()
    private var selectionListener: SelectionListener? = null
    /**
     * 0 means no cap on the rows shown.
     */
    private var limit = 0

    fun setSelectedItems(items: ArrayList<Selectable>) {
        // This replaces the ticks rather than merging with them: earlier ticks are dropped.
        selectedMap.clear()
        items.forEach { selectedMap[it.itemId] = it }
        notifyDataSetChanged()
    }

    fun setSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    /** At most [limit] rows are shown; 0 shows them all. */
    fun setLimit(limit: Int) {
        this.limit = limit
        notifyDataSetChanged()
    }

    fun getSelectedMap(): Map<String, Selectable> = selectedMap

    /**
     * With limit 5 and 12 rows shown, the count is 5; with limit 5 and 3 rows shown, it is 3.
     */
    override fun getItemCount(): Int = if (limit > 0) minOf(limit, shownItems.size) else shownItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_single, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = shownItems[position]
        holder.name.text = item.itemName
        val ticked = selectedMap.containsKey(item.itemId)
        // The tick is written back onto the item, so the item's own flag matches the map each time
        // it is bound.
        item.setIsSelected(ticked)
        holder.mark.background = ContextCompat.getDrawable(
            holder.itemView.context,
            if (ticked) R.drawable.shape_circle_filled_green else R.drawable.shape_circle_filled_white_gray_outline
        )
        holder.itemView.setOnClickListener {
            // remove returns null when the id was not ticked, so this one call both unticks and
            // detects that the item must be added.
            if (selectedMap.remove(item.itemId) == null) selectedMap[item.itemId] = item
            notifyItemChanged(holder.adapterPosition)
            selectionListener?.onSelectionChanged(selectedMap.size)
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint?.toString().orEmpty()
            // A blank or null query restores every item; otherwise each name is tested with
            // DateUtils2.matchesQuery.
            val matches = if (query.isBlank()) allItems else allItems.filter { DateUtils2.matchesQuery(it.itemName, query) }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A missing result, or one of another type, falls back to the full list.
            shownItems = (results?.values as? List<Selectable>) ?: allItems
            notifyDataSetChanged()
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById<TextView>(R.id.tv_name)!!
        val mark: View = itemView.findViewById<View>(R.id.rl_selected)!!
    }
}
