/*
 * Lists coupon courses from the adapter's own copy of the rows. setCourses clears the rows and
 * then appends, so both paths end in one full redraw.
 */
package co.valmera.app.ui.tutor.coupon.selectedcourses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CoursesModel
import co.valmera.gca.R

/** The courses a coupon applies to: name and price. */
class CouponCoursesAdapter(private val context: Context) : RecyclerView.Adapter<CouponCoursesAdapter.CourseHolder>() {

    private val courses = ArrayList<CoursesModel>()

    fun setCourses(list: List<CoursesModel>?) {
        courses.clear()
        appendCourses(list)
    }

    /**
     * A null page adds nothing, but the list is still redrawn.
     */
    fun appendCourses(list: List<CoursesModel>?) {
        courses.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CourseHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon_selected_course, parent, false))

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val course = courses[position]
        holder.itemView.findViewById<TextView>(R.id.tv_course_name).text = course.name
        // Shows the price after discount, rounded to the nearest whole rupee: a price of 499.0
        // with a discount of 100.4 gives 398.6, shown as ₹399.
        holder.itemView.findViewById<TextView>(R.id.tv_course_price).text = "₹" + Math.round(course.price - course.discount)
    }

    class CourseHolder(view: View) : RecyclerView.ViewHolder(view)
}
