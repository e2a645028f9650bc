/*
 * Adapter that shows each recommended tutor as a plain padded TextView holding the name. A tap on
 * that row forwards the faculty bound to it to the listener.
 */
package co.valmera.app.ui.modules.videostore.overview.faculties

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.faculty.RecommendedFacultyModel

/** The tutors offered in the add-faculty sheet; a tap asks the listener to add that one. */
class RecommendedFacultiesAdapter(private val faculties: ArrayList<RecommendedFacultyModel>, private val listener: RecommendedFacultyListener) :
    RecyclerView.Adapter<RecommendedFacultiesAdapter.RecommendedViewHolder>() {

    interface RecommendedFacultyListener {
        fun addFaculties(recommendedFacultyModel: RecommendedFacultyModel)
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too,
     * then redraws every row.
     */
    fun addItems(list: List<RecommendedFacultyModel>) {
        faculties.clear()
        faculties.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The padding values are in pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecommendedViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: RecommendedViewHolder, position: Int) {
        val faculty = faculties[position]
        holder.name.text = faculty.name
        holder.name.setOnClickListener { listener.addFaculties(faculty) }
    }

    override fun getItemCount() = faculties.size

    class RecommendedViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
