/*
 * Lists recipients with a check box each and keeps two lists: allRecipients, which selection and
 * select-all work on, and shown, the filtered rows actually bound. The recipients are shared
 * objects, so checking a row sets isSelected on the same model in both lists. Every change is
 * reported to the listener.
 */
package co.valmera.app.ui.common.notifications.create.recipients

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.gca.R

/**
 * Recipient groups (batches, courses, app-download audiences) with a check box each; checking one hands it back
 * with its new state. A search narrows the rows shown; select-all sets every row. Where selectable, a tap on the
 * row checks it too, else only its box does.
 */
class RecipientAdapter(
    private val context: Context,
    private var allRecipients: ArrayList<RecipientModel>,
    private val listener: OnRecipientSelectedListener
) : RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    interface OnRecipientSelectedListener {
        /** hasDeselectedAll: a deselect-all cleared the row (not a tap on it). */
        fun onRecipientSelected(recipient: RecipientModel, hasDeselectedAll: Boolean)
    }

    /**
     * A copy, so filtering never changes allRecipients; updateData and filter replace it.
     */
    private var shown = ArrayList(allRecipients)
    private var selectable = true

    fun updateData(recipients: ArrayList<RecipientModel>) {
        allRecipients = recipients
        shown = ArrayList(recipients)
        notifyDataSetChanged()
    }

    /**
     * Only the rows the current filter shows, not all recipients.
     */
    fun getRecipients(): ArrayList<RecipientModel> = shown

    /**
     * False for an empty list, and the filter is ignored.
     */
    fun isAllSelected(): Boolean = allRecipients.isNotEmpty() && allRecipients.all { it.isSelected }

    /** 1 checks every row, 0 clears them; each is handed back. */
    fun setAllSelectedState(state: Int) {
        allRecipients.forEach {
            // Any state other than 0 or 1 clears every row but reports each one as a plain tap
            // (false).
            it.isSelected = state == 1
            listener.onRecipientSelected(it, state == 0)
        }
        notifyDataSetChanged()
    }

    /** The rows whose name holds the query (ignoring case); null shows all. */
    fun filter(query: String?) {
        // Rows with a null name never match, and an empty query matches every named row.
        shown = if (query == null) ArrayList(allRecipients)
        else ArrayList(allRecipients.filter { it.name?.contains(query, true) == true })
        notifyDataSetChanged()
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecipientViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recipient, parent, false))

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        val recipient = shown[position]
        // Cleared first so that setting isChecked on a recycled holder does not fire the previous
        // row's listener.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = recipient.name
        holder.check.isChecked = recipient.isSelected
        holder.check.setOnCheckedChangeListener { _, checked ->
            recipient.isSelected = checked
            listener.onRecipientSelected(recipient, false)
        }
        // When rows are not selectable, the row's own click is removed, but the box still toggles.
        if (selectable) holder.itemView.setOnClickListener { holder.check.toggle() } else holder.itemView.setOnClickListener(null)
    }

    override fun getItemCount() = shown.size

    class RecipientViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_recipient)
    }
}
