/*
 * Shows one filter section's choices as check boxes in a RecyclerView, with an optional trailing
 * "View all" row. The host builds one adapter per section and hands it the section's selection map
 * through setSelectedFilters. Each toggle goes back through SelectionListener with the row
 * position and the section index the host chose, so the host can update its own map. When showAll
 * is false and there are more items than limit, only limit check box rows are counted, followed by
 * the view-all row.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.gca.R

/**
 * The choices of one filter (section [section]) as check boxes, checked when their id is among the
 * selected ones. With [limit] only the first few show, and a "View all" row calls [onViewAll].
 */
class FilterCheckboxAdapter(
    private val context: Context,
    private val items: ArrayList<UserType>,
    private val section: Int,
    private val showAll: Boolean,
    private val listener: SelectionListener,
    private val onViewAll: () -> Unit,
    private val limit: Int = 5
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectionListener {
        fun onCheckChanged(position: Int, subPosition: Int, checked: Boolean)
    }

    private var selected: Map<Int, UserType> = HashMap()

    fun setSelectedFilters(selectedFilters: Map<Int, UserType>) {
        selected = selectedFilters
    }

    /**
     * With 8 items, limit 5 and showAll false, 5 rows are shown, hasViewAll is true and
     * getItemCount gives 6.
     */
    private fun shown() = if (showAll) items.size else minOf(items.size, limit)

    private fun hasViewAll() = !showAll && items.size > limit

    override fun getItemCount() = shown() + if (hasViewAll()) 1 else 0

    /**
     * Type 0 is a check box row and type 1 is the view-all row, so in the example above only
     * position 5 is type 1.
     */
    override fun getItemViewType(position: Int) = if (position < shown()) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(if (viewType == 0) R.layout.item_filter_checkbox else R.layout.item_filter_view_all, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_view_all).setOnClickListener { onViewAll() }
            return
        }
        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.cb_filter)
        // The listener is cleared before isChecked is set, so a recycled row does not report the
        // new item's stored state to the host as if the user had toggled it.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = items[position].name
        // The map is stored as given rather than copied, so changes the host makes to it show at
        // the next bind.
        checkBox.isChecked = selected.containsKey(items[position].id)
        // The position is read when the click happens and can be RecyclerView.NO_POSITION (-1),
        // which the host must ignore.
        checkBox.setOnCheckedChangeListener { _, checked -> listener.onCheckChanged(holder.adapterPosition, section, checked) }
        holder.itemView.visibility = View.VISIBLE
    }
}
