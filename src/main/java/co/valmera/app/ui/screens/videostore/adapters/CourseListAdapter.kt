/*
 * Binds store courses to home-entry rows from a list the caller owns; clearCourses and addCourses
 * change that list and refresh it in full. A purchased course shows the purchased label, and any
 * other course shows its price after discount rounded to whole units. Taps go to the listener.
 */
package co.valmera.app.ui.screens.videostore.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ImageLoader
import co.valmera.gca.R

/** The store's courses: name, picture and price (or "Purchased"); a tap opens the course. */
class CourseListAdapter(
    private val context: Context,
    private val courses: ArrayList<CourseBaseModel>,
    private val listener: OnCourseClickListener
) : RecyclerView.Adapter<CourseListAdapter.Holder>() {

    interface OnCourseClickListener {
        fun onCourseClicked(course: CourseBaseModel)
    }

    fun clearCourses() {
        courses.clear()
        notifyDataSetChanged()
    }

    fun addCourses(list: List<CourseBaseModel>) {
        courses.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy, so changes made through it are not notified.
     */
    fun getCourses(): ArrayList<CourseBaseModel> = courses

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_home_entry, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        holder.title.text = course.name
        holder.subTitle.visibility = View.VISIBLE
        holder.subTitle.text = if (course.isPurchased() == Analytics.YesNo.YES.value) context.getString(R.string.store_purchased)
        else String.format("%s %.0f/-", context.getString(R.string.rupee_symbol), course.price - course.discount)
        ImageLoader.loadImage(holder.image, course.imageUrl, course.name)
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    override fun getItemCount() = courses.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_entry)
        val title: TextView = view.findViewById(R.id.tv_entry_title)
        val subTitle: TextView = view.findViewById(R.id.tv_entry_subtitle)
    }
}
