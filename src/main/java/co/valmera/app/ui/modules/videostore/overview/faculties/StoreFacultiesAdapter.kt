/*
 * Adapter for a course's faculty rows, inflated from item_store_faculty. addFaculties fills the
 * backing list and binding shows the name and mobile. The remove icon hands the faculty and its
 * current position to the listener.
 */
package co.valmera.app.ui.modules.videostore.overview.faculties

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.valmera.gca.R

/** A course's faculties: name and mobile; the remove icon asks the listener to remove one. */
class StoreFacultiesAdapter(private val faculties: ArrayList<FacultiesInfoModel>, private val listener: StoreFacultiesListener) :
    RecyclerView.Adapter<StoreFacultiesAdapter.FacultyViewHolder>() {

    interface StoreFacultiesListener {
        fun removeFaculty(facultiesInfoModel: FacultiesInfoModel, pos: Int)
    }

    /** A refresh replaces the list; otherwise the page is appended. */
    fun addFaculties(refresh: Boolean, list: List<FacultiesInfoModel>) {
        // This works on the list given to the constructor, so the caller's list changes as well,
        // and every row is redrawn.
        if (refresh) faculties.clear()
        faculties.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FacultyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_faculty, parent, false))

    override fun onBindViewHolder(holder: FacultyViewHolder, position: Int) {
        val faculty = faculties[position]
        holder.name.text = faculty.name
        holder.mobile.text = faculty.mobile
        // The position is read at tap time, so it follows later moves. RecyclerView gives
        // NO_POSITION (-1) while the row is being removed.
        holder.remove.setOnClickListener { listener.removeFaculty(faculty, holder.adapterPosition) }
    }

    override fun getItemCount() = faculties.size

    class FacultyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout without these ids fail as soon as the holder is created.
         */
        val name: TextView = view.findViewById<TextView>(R.id.tv_faculty_name)!!
        val mobile: TextView = view.findViewById<TextView>(R.id.tv_faculty_mobile)!!
        val remove: View = view.findViewById<View>(R.id.iv_remove_faculty)!!
    }
}
