/*
 * Shows the picker's rows and keeps the ticked user ids in a set that outlives the row list, so
 * ticks survive refreshes and paging. A tick or untick on a row updates the set, then reports the
 * change and the new count to the listener. The bulk calls (selectAll, check, deselectAll) change
 * the set without telling the listener, so the caller reports counts through setSelectedCount. The
 * info icon records the row's student and calls onInfo; after that the getSelectedStudent getters
 * read that student.
 */
package co.valmera.app.ui.tutor.coupons.studentselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.gca.R

/**
 * The student picker's rows: a tick per student (while selectable), each tick or untick told to the listener, and an
 * info icon that opens the student's courses and batches.
 */
class CouponStudentsAdapter(private val listener: StudentSelectionListener, private val onInfo: () -> Unit) :
    RecyclerView.Adapter<CouponStudentsAdapter.StudentHolder>() {

    interface StudentSelectionListener {
        fun onStudentChecked(id: String)

        fun onStudentUnchecked(id: String)

        fun onCountUpdated(i: Int)
    }

    private val students = ArrayList<CouponSelectionModel.Student>()
    /**
     * Ticked user ids. setStudents doesn't clear it, so it can hold ids of students not loaded
     * yet, as check does for stored ones.
     */
    private val checked = HashSet<Int>()
    /**
     * Read when rows bind, so a change shows only on rows bound afterwards.
     */
    private var selectable = true
    /**
     * The student whose info icon was tapped last; null until the first tap.
     */
    private var shown: CouponSelectionModel.Student? = null

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    fun setStudents(list: ArrayList<CouponSelectionModel.Student>?) {
        students.clear()
        addStudents(list)
    }

    fun addStudents(list: ArrayList<CouponSelectionModel.Student>?) {
        students.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun selectAll() {
        // Only students already loaded are ticked; later pages come in unticked unless their ids
        // were already in the set.
        students.forEach { checked.add(it.user.id) }
        notifyDataSetChanged()
    }

    /** The coupon's stored students, ticked. */
    fun check(ids: List<Int>) {
        // Ids that arrive before their rows wait in the set and show ticked once those rows bind.
        checked.addAll(ids)
        notifyDataSetChanged()
    }

    fun deselectAll() {
        checked.clear()
        notifyDataSetChanged()
    }

    /** How many students are ticked. */
    fun getChangedCount() = checked.size

    /**
     * Only passes the count on to the listener; nothing is stored here.
     */
    fun setSelectedCount(count: Int) = listener.onCountUpdated(count)

    fun getSelectedStudentName() = shown?.user?.name

    fun getSelectedStudentCourses() = shown?.courses

    fun getSelectedStudentBatches() = shown?.batches

    override fun getItemCount() = students.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StudentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_pick_student, parent, false))

    override fun onBindViewHolder(holder: StudentHolder, position: Int) {
        val student = students[position]
        val tick = holder.itemView.findViewById<CheckBox>(R.id.cb_student)
        holder.itemView.findViewById<TextView>(R.id.tv_student_name).text = student.user.name
        tick.visibility = if (selectable) View.VISIBLE else View.GONE
        // Clearing the old listener first stops a recycled row's handler, bound to another
        // student, from firing when isChecked is set below.
        tick.setOnCheckedChangeListener(null)
        tick.isChecked = checked.contains(student.user.id)
        tick.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) checked.add(student.user.id) else checked.remove(student.user.id)
            // The set is updated first, so the count sent next includes this change; ids go to the
            // listener as strings.
            if (isChecked) listener.onStudentChecked(student.user.id.toString()) else listener.onStudentUnchecked(student.user.id.toString())
            listener.onCountUpdated(checked.size)
        }
        holder.itemView.findViewById<View>(R.id.iv_student_info).setOnClickListener {
            // Remembered so that the getSelectedStudent getters answer for this row after onInfo
            // runs.
            shown = student
            onInfo()
        }
    }

    class StudentHolder(view: View) : RecyclerView.ViewHolder(view)
}
