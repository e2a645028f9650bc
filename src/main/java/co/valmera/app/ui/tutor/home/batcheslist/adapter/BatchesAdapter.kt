/*
 * Lists batches in a RecyclerView over a list that the caller passes in and that this adapter then
 * changes in place. A refresh replaces the rows and any other page is appended. A tap sends the
 * bound batch to the listener.
 */
package co.valmera.app.ui.tutor.home.batcheslist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batchV2.BatchesListingModel.BatchNew
import co.valmera.gca.R

/** The tutor's batches: name and course, code under them; a tap hands the batch back. */
class BatchesAdapter(private val batches: ArrayList<BatchNew>, private val listener: OnBatchClickListener) :
    RecyclerView.Adapter<BatchesAdapter.BatchViewHolder>() {

    interface OnBatchClickListener {
        fun onBatchSelected(batch: BatchNew)
    }

    /** A first page replaces the list; a later one is added to it. */
    fun setBatches(list: List<BatchNew>, isRefresh: Boolean) {
        // This clears the caller's own list, because the adapter holds that reference rather than
        // a copy.
        if (isRefresh) batches.clear()
        batches.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BatchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_entry, parent, false))

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val batch = batches[position]
        // For example, name "Physics" with course "XI" shows as "Physics (XI)"; a null or empty
        // course shows the name alone.
        holder.title.text = if (batch.courseName.isNullOrEmpty()) batch.name else "${batch.name} (${batch.courseName})"
        holder.subTitle.text = batch.batchCode
        // The listener gets the batch captured at bind time, not a batch looked up by position
        // when the tap happens.
        holder.itemView.setOnClickListener { listener.onBatchSelected(batch) }
    }

    override fun getItemCount() = batches.size

    class BatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.tv_entry_title)!!
        val subTitle: TextView = view.findViewById<TextView>(R.id.tv_entry_subtitle)!!
    }
}
