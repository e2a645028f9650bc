/*
 * Lists the students who can be picked as recipients, with pages appended or the list replaced,
 * and keeps the ticks in a separate map keyed by student id. Because the ticks are kept apart from
 * the list, they survive page reloads and searches. In single-select mode a new tick clears the
 * others and the list is redrawn.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser

/** Students to tick as recipients (several, or one when not [multiSelect]); the ticks are kept by id across pages. */
class RecommendAdapter(private val context: Context, private val multiSelect: Boolean) : RecyclerView.Adapter<RecommendAdapter.UserViewHolder>() {
    private val users = ArrayList<RecommendUser>()
    /**
     * Ticks are kept in the order they were made, which is the order getSelectedItems returns
     * them.
     */
    private val selected = LinkedHashMap<Int, RecommendUser>()

    /** Appends the page when [append], else replaces the list. */
    fun updateItems(append: Boolean, list: List<RecommendUser>) {
        if (!append) users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A copy, so the caller can change it without touching the ticks.
     */
    fun getSelectedItems() = ArrayList(selected.values)

    fun setSelectedItems(items: List<RecommendUser>) {
        // Adds to the current ticks instead of replacing them; an id already ticked keeps its
        // place and gets the new object.
        items.forEach { selected[it.id] = it }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selected.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UserViewHolder(CheckBox(context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        // The old handler is removed first so that setting the tick on a recycled row does not
        // change the ticks.
        holder.box.setOnCheckedChangeListener(null)
        // A student without a name or mobile number shows only the value that is present.
        holder.box.text = listOfNotNull(user.name, user.mobile).joinToString("\n")
        holder.box.isChecked = selected.containsKey(user.id)
        holder.box.setOnCheckedChangeListener { _, checked ->
            if (checked && !multiSelect) selected.clear()
            if (checked) selected[user.id] = user else selected.remove(user.id)
            // A redraw unticks the row that was ticked before, since its tick was cleared from the
            // map.
            if (!multiSelect) notifyDataSetChanged()
        }
    }

    override fun getItemCount() = users.size

    class UserViewHolder(val box: CheckBox) : RecyclerView.ViewHolder(box)
}
