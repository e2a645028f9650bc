/*
 * Renders courses from a list it shares with its caller and keeps the picked ids in its own set,
 * apart from the rows, so ticks survive scrolling and later pages. A checkbox change updates that
 * set and reports the id as a string to the listener. The bulk methods change the set and redraw,
 * but they tell the listener nothing.
 */
package co.valmera.app.ui.tutor.coupons.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.gca.R

/**
 * The courses a coupon may apply to: name and price; in multi-select each has a box (a course priced below the
 * coupon's minimum order value cannot be picked one by one). A tap on a row opens the course.
 */
class CouponCourseAdapter(private val context: Context, private val courses: ArrayList<CourseBaseModel>,
                          private val listener: CourseSelectionListener) : RecyclerView.Adapter<CouponCourseAdapter.ViewHolder>() {

    interface CourseSelectionListener {
        fun onCourseChecked(courseId: String)

        fun onCourseUnchecked(courseId: String)

        fun onCourseClicked(course: CourseBaseModel)
    }

    /**
     * Holds ids rather than positions, so a tick stays with its course as new pages arrive.
     */
    private val selected = HashSet<Int>()
    private var multiSelect = false
    /**
     * Stays 0 until set, so every course with a non-negative price is eligible; setting null also
     * resets it to 0.
     */
    private var minimumCartValue = 0f
    private var selectedCount = 0

    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    fun setMimumCartValue(value: Float?) {
        minimumCartValue = value ?: 0f
    }

    fun setSelectedCount(count: Int) {
        selectedCount = count
    }

    /** A new result set: replaces the list, nothing picked. */
    fun addData(list: List<CourseBaseModel>) {
        // Clears the list passed to the constructor itself, which the caller also holds.
        courses.clear()
        selected.clear()
        updateCourses(list)
    }

    /** The next page. */
    fun updateCourses(list: List<CourseBaseModel>?) {
        list?.let { courses.addAll(it) }
        notifyDataSetChanged()
    }

    fun selectAllCourses() {
        // Ticks only the courses loaded so far.
        courses.forEach { selected.add(it.id) }
        notifyDataSetChanged()
    }

    /** The coupon's stored courses, ticked. */
    fun checkCourses(ids: List<Int>) {
        // Ids of courses not yet loaded are kept too, and those courses show ticked when their
        // page arrives.
        selected.addAll(ids)
        notifyDataSetChanged()
    }

    fun clearAllCourses() {
        selected.clear()
        notifyDataSetChanged()
    }

    /**
     * A course priced exactly at the minimum is eligible; a price of 99 under a minimum of 100 is
     * not.
     */
    private fun eligible(course: CourseBaseModel) = course.price >= minimumCartValue

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon_course, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        // Shows the price after the course's own discount, rounded half up: 499.5 less 100 gives
        // 399.5, shown as 400.
        holder.price.text = context.getString(R.string.rupee_symbol) + " " + Math.round(course.price - course.discount)
        holder.check.visibility = if (multiSelect) View.VISIBLE else View.GONE
        // The old listener is removed first, so that setting isChecked on a recycled row does not
        // report a pick for the course the row showed before.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = course.id in selected
        // Disabling stops only taps; a course ticked through selectAllCourses or checkCourses
        // stays ticked even when it is not eligible.
        holder.check.isEnabled = eligible(course)
        holder.check.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                selected.add(course.id)
                listener.onCourseChecked(course.id.toString())
            } else {
                selected.remove(course.id)
                listener.onCourseUnchecked(course.id.toString())
            }
        }
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    override fun getItemCount() = courses.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val price: TextView = view.findViewById(R.id.tv_price)
        val check: CheckBox = view.findViewById(R.id.cb_select)
    }
}
