/*
 * Shows a batch's students as check boxes and keeps the choice in one of two forms. With
 * allSelected on, every student counts as chosen except the ids in unselectedIds. With it off,
 * only the ids in selectedIds count. Rows read a student's state through isChecked and write it
 * through setChecked. Every change, whether from a row, selectAll, setAllSelected or addStudents,
 * ends by telling the listener whether every listed student is checked. Search mode changes what
 * selectAll does, so it is set before selectAll is called on a search result.
 */
package co.valmera.app.ui.tutor.tests.students

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.gca.R

/**
 * The batch's students with a check box each. With the whole batch selected a student is checked unless unselected;
 * otherwise only the selected ones are. The listener hears whether every student shown is checked.
 */
class StudentListAdapter(private val students: ArrayList<StudentBaseModel>, private val listener: SelectAllListener) :
    RecyclerView.Adapter<StudentListAdapter.ViewHolder>() {

    interface SelectAllListener {
        fun onSelectAllChanged(`val`: Boolean)
    }

    private val selectedIds = mutableSetOf<Int>()
    /**
     * setAllSelected clears neither set, so ids recorded under a mode apply again when that mode
     * returns.
     */
    private val unselectedIds = mutableSetOf<Int>()
    private var allSelected = false
    private var searchMode = false

    /**
     * Returns the live set, not a copy, so a caller's changes alter what the rows show.
     */
    fun getSelectedIds(): MutableSet<Int> = selectedIds

    fun getUnselectedIds(): MutableSet<Int> = unselectedIds

    fun getStudents(): List<StudentBaseModel> = students

    fun isSearchMode(): Boolean = searchMode

    fun setSearchMode(searchMode: Boolean) {
        this.searchMode = searchMode
    }

    fun setAllSelected(allSelected: Boolean) {
        this.allSelected = allSelected
        notifyListReset()
    }

    /**
     * With allSelected on and unselectedIds {7}, student 7 is unchecked and every other student is
     * checked, even ones not loaded yet.
     */
    private fun isChecked(student: StudentBaseModel): Boolean =
        if (allSelected) !unselectedIds.contains(student.studentId) else selectedIds.contains(student.studentId)

    private fun setChecked(student: StudentBaseModel, checked: Boolean) {
        if (allSelected) {
            if (checked) unselectedIds.remove(student.studentId) else unselectedIds.add(student.studentId)
        } else {
            if (checked) selectedIds.add(student.studentId) else selectedIds.remove(student.studentId)
        }
    }

    /** Outside a search: the whole batch (or none of it); in a search: the students shown. */
    fun selectAll(select: Boolean) {
        if (searchMode) {
            // Only the listed students change, one by one, so allSelected keeps its value and
            // students outside the result keep their state.
            students.forEach { setChecked(it, select) }
        } else {
            allSelected = select
            selectedIds.clear()
            unselectedIds.clear()
        }
        notifyListReset()
    }

    fun setStudents(list: List<StudentBaseModel>) {
        // Changes, in place, the list given to the constructor, so its owner sees the new contents
        // too.
        students.clear()
        students.addAll(list)
    }

    fun addStudents(list: List<StudentBaseModel>) {
        students.addAll(list)
        notifyListReset()
    }

    fun notifyListReset() {
        notifyDataSetChanged()
        // An empty list never counts as all checked.
        listener.onSelectAllChanged(students.isNotEmpty() && students.all { isChecked(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_assign_test_student, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val student = students[position]
        holder.check.text = student.name
        // A recycled holder still carries the listener of the student it showed before. Setting
        // isChecked with that listener attached would change that other student's selection.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = isChecked(student)
        holder.check.setOnCheckedChangeListener { _, checked ->
            setChecked(student, checked)
            // Only this row changed, so the listener is told directly; the list can't be empty
            // while a row exists.
            listener.onSelectAllChanged(students.all { isChecked(it) })
        }
    }

    override fun getItemCount(): Int = students.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_student)
    }
}
