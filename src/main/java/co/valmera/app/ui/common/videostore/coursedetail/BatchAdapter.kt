/*
 * Lists a store course's batches by name over a list the caller hands in, and reports which one
 * was tapped.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.gca.R

/** The sub-courses (batches) of a store course; a tap opens one. */
class BatchAdapter(
    private val context: Context,
    private val batches: ArrayList<CourseDetailModel.CourseDetailBatchModel>,
    private val listener: BatchClickListener
) : RecyclerView.Adapter<BatchAdapter.Holder>() {

    interface BatchClickListener {
        fun onBatchClicked(courseDetailBatchModel: CourseDetailModel.CourseDetailBatchModel)
    }

    /**
     * Empties the list in place, so an addBatches call afterwards gives a fresh list.
     */
    fun clearBatches() {
        batches.clear()
        notifyDataSetChanged()
    }

    fun addBatches(list: List<CourseDetailModel.CourseDetailBatchModel>) {
        // Appends after what is already there, so two calls without clearBatches keep both sets.
        batches.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_home_entry, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val batch = batches[position]
        holder.title.text = batch.name
        // The tap captures the batch bound here, so a recycled row reports the batch it now shows.
        holder.itemView.setOnClickListener { listener.onBatchClicked(batch) }
    }

    override fun getItemCount() = batches.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_entry_title)
    }
}
