/*
 * Keeps its own copy of the courses and picked ids from a BaseBundleModel and shows each course as
 * a checkbox. Every tick updates the set and sends the listener a fresh copy, whereas
 * getSelectedIds hands out the live set itself.
 */
package co.valmera.app.ui.common.bundle.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

import co.valmera.gca.R

/** The courses recommended with a course, each with its price; ticking one adds it to the bundle. */
class CourseListAdapter(
    private val listener: BundleSelectionListener,
    private val overviewModel: GetOverviewModel.OverViewCourseModel?
) : RecyclerView.Adapter<CourseListAdapter.Holder>() {

    interface BundleSelectionListener {
        fun onSelectedCoursesChanged(selectedCourses: HashSet<Int>)
    }

    private val courses = ArrayList<CourseBaseModel>()
    private val selectedIds = HashSet<Int>()

    fun setBundleData(bundle: BaseBundleModel) {
        courses.clear()
        courses.addAll(bundle.courses)
        selectedIds.clear()
        selectedIds.addAll(bundle.selectedIds)
        notifyDataSetChanged()
    }

    fun getSelectedIds(): HashSet<Int> = selectedIds

    /**
     * The listener is not called here, so the caller's copy of the selection keeps its old ids.
     */
    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_option, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        // The old listener is removed before isChecked is set. Otherwise a recycled row's previous
        // listener would fire and toggle another course's id.
        holder.check.setOnCheckedChangeListener(null)
        // A course named Algebra, priced 1200 with 200 off, reads as Algebra, two spaces, the
        // rupee symbol and "1000/-". %.0f rounds away any fraction.
        holder.check.text = String.format("%s  %s %.0f/-", course.name, holder.itemView.context.getString(R.string.rupee_symbol), course.price - course.discount)
        holder.check.isChecked = course.id in selectedIds
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selectedIds.add(course.id) else selectedIds.remove(course.id)
            listener.onSelectedCoursesChanged(HashSet(selectedIds))
        }
    }

    override fun getItemCount() = courses.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_option)
    }
}
