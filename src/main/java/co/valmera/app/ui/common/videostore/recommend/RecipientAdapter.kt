/*
 * Shows the picked recipients by name in plain text rows. When removable, a tap removes the tapped
 * recipient from the shared list and animates the row away.
 */
package co.valmera.app.ui.common.videostore.recommend

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser

/** The picked recipients, by name; when [removable], a tap takes one off. */
class RecipientAdapter(private val context: Context, private val recipients: ArrayList<RecommendUser>, private val removable: Boolean,
                       private val listener: OnRecipientSelectListener) : RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    /** The screen that hosts the recipients. */
    interface OnRecipientSelectListener

    /**
     * The adapter's own list is returned, not a copy, so taps that remove recipients also change
     * what the caller holds.
     */
    fun getSelectedRecipients() = recipients

    fun setRecipients(list: List<RecommendUser>) {
        recipients.clear()
        recipients.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The padding is given in pixels.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RecipientViewHolder(TextView(context).apply { setPadding(24, 16, 24, 16) })

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.name.text = recipients[position].name
        if (removable) holder.name.setOnClickListener {
            // The position is read at tap time, so rows that moved after earlier removals still
            // remove the right recipient.
            recipients.removeAt(holder.adapterPosition)
            notifyItemRemoved(holder.adapterPosition)
        }
    }

    override fun getItemCount() = recipients.size

    class RecipientViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
