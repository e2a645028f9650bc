/*
 * A generic RecyclerView adapter whose rows read their title, subtitle and picture through the
 * three functions given, so one adapter serves any item type. setItems replaces the whole list and
 * redraws every row. A click hands the bound item to onClick, and a long press hands it to
 * onLongClick when one is set.
 */
package co.valmera.app.ui.common.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.utils.ImageLoader
import co.valmera.gca.R

/** A list of rows (title, line under it, picture) whose tap hands the row's item back: the homes' lists. */
class EntriesAdapter<T>(
    private val title: (T) -> String?,
    private val subTitle: (T) -> String?,
    private val imageUrl: (T) -> String?,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<EntriesAdapter.EntryViewHolder>() {

    /**
     * Owned by the adapter: setItems copies the elements in, so later changes to the caller's list
     * are not shown until setItems runs again.
     */
    private val items = ArrayList<T>()

    /** What a long press on a row does with its item (true: it took the press). */
    var onLongClick: ((T) -> Boolean)? = null

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getItems(): List<T> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EntryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_entry, parent, false))

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = title(item)
        val sub = subTitle(item)
        holder.subTitle.text = sub
        // A null or empty subtitle hides the line; because rows are recycled, a row is shown again
        // when its next item has a subtitle.
        holder.subTitle.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
        ImageLoader.loadImage(holder.image, imageUrl(item), title(item))
        holder.itemView.setOnClickListener { onClick(item) }
        // With no onLongClick set, the press is not consumed (false), so the view's default
        // long-press handling continues.
        holder.itemView.setOnLongClickListener { onLongClick?.invoke(item) ?: false }
    }

    override fun getItemCount() = items.size

    class EntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * !! makes a layout missing any of these ids fail when the holder is created, not later
         * during binding.
         */
        val image: ImageView = view.findViewById<ImageView>(R.id.iv_entry)!!
        val title: TextView = view.findViewById<TextView>(R.id.tv_entry_title)!!
        val subTitle: TextView = view.findViewById<TextView>(R.id.tv_entry_subtitle)!!
    }
}
