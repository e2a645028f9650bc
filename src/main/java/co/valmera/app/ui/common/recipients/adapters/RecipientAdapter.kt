/*
 * Binds a list of recipient strings to chip rows, trimming each label and showing the remove cross
 * only while removable is true. The list is replaced rather than edited: updateList keeps the
 * caller's list, clearList swaps in an empty one, and each change redraws every chip. The adapter
 * never removes an item itself; it only reports the chip's position to the listener.
 */
package co.valmera.app.ui.common.recipients.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.gca.R

/** A notification's recipients as chips ("3 Batch(s)"); where removable, a chip's cross hands its position back. */
class RecipientAdapter(
    private val context: Context,
    private var recipients: ArrayList<String>,
    private var removable: Boolean,
    private val listener: BottomSheetListener
) : RecyclerView.Adapter<RecipientAdapter.ChipViewHolder>() {

    interface BottomSheetListener {
        /**
         * Has an empty default body, so a listener for chips that can't be removed needs no
         * override.
         */
        fun onItemRemoved(itemPosition: Int) {}
    }

    fun updateList(list: ArrayList<String>) {
        // The caller's list is held by reference, so the caller's later changes appear at the next
        // redraw.
        recipients = list
        notifyDataSetChanged()
    }

    fun clearList() {
        recipients = ArrayList()
        notifyDataSetChanged()
    }

    fun setRemovable(removable: Boolean) {
        this.removable = removable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChipViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recipient_chip, parent, false))

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.name.text = recipients[position].trim()
        holder.remove.visibility = if (removable) View.VISIBLE else View.GONE
        // The position is read when the cross is clicked, so a chip that has moved since binding
        // reports its current place; during a redraw RecyclerView can report NO_POSITION (-1).
        holder.remove.setOnClickListener { listener.onItemRemoved(holder.adapterPosition) }
    }

    override fun getItemCount() = recipients.size

    class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_recipient)
        val remove: ImageView = view.findViewById(R.id.iv_remove_recipient)
    }
}
