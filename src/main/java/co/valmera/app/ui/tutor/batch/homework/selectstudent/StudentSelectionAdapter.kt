/*
 * Keeps the check state apart from the rows, as a mode flag plus one list of exception ids.
 * Students loaded later by paging follow the mode without being added one by one. Rows read and
 * write the state through isChecked and setChecked. After bulk changes, notifyLoaded redraws the
 * list and tells the listener.
 */
package co.valmera.app.ui.tutor.batch.homework.selectstudent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.gca.R

/**
 * Students (or submissions) with a check box each, by id. With all selected a row is checked unless its id is
 * unselected, otherwise only selected ids are. While a search is shown, select all picks the rows shown; otherwise the
 * whole list. The listener hears whether every row shown is checked.
 */
class StudentSelectionAdapter(private val students: ArrayList<StudentBaseModel>) : RecyclerView.Adapter<StudentSelectionAdapter.ViewHolder>() {

    interface OnSelectAllListener {
        fun onSelectAllChanged(isAllSelected: Boolean)
    }

    private val selectedIds = arrayListOf<Int>()
    /**
     * Only one list is in use at a time: selectedIds when allSelected is false, unselectedIds when
     * it is true.
     */
    private val unselectedIds = arrayListOf<Int>()
    private var allSelected = false
    private var searchActive = false
    private var listener: OnSelectAllListener? = null

    fun setOnSelectAllListener(listener: OnSelectAllListener) {
        this.listener = listener
    }

    /**
     * Returns the live list, not a copy, so the caller sees later changes.
     */
    fun getSelectedIds(): ArrayList<Int> = selectedIds

    fun getUnselectedIds(): ArrayList<Int> = unselectedIds

    /** The starting mode, keeping the ids handed in. */
    fun updateAllSelected(allSelected: Boolean) {
        // Sets the mode only: there is no redraw and no listener call.
        this.allSelected = allSelected
    }

    fun setSearchActive(searchActive: Boolean) {
        this.searchActive = searchActive
    }

    /** Select all then picks among the rows shown (a search) rather than the whole list. */
    fun isSelectionMode(): Boolean = searchActive

    fun setAllSelected(select: Boolean) {
        if (searchActive) {
            // Each shown row is set one by one through the list in use. With allSelected false and
            // rows 3 and 5 shown, selecting puts 3 and 5 into selectedIds.
            students.forEach { setChecked(it.id, select) }
        } else {
            allSelected = select
            // Switching the mode for the whole list drops every exception in both lists.
            selectedIds.clear()
            unselectedIds.clear()
        }
        notifyLoaded()
    }

    fun setStudents(list: List<StudentBaseModel>) {
        // No redraw here, unlike addStudents.
        students.clear()
        students.addAll(list)
    }

    fun addStudents(list: List<StudentBaseModel>) {
        students.addAll(list)
        notifyLoaded()
    }

    fun notifyLoaded() {
        notifyDataSetChanged()
        // An empty list never counts as all checked.
        listener?.onSelectAllChanged(students.isNotEmpty() && students.all { isChecked(it.id) })
    }

    private fun isChecked(id: Int): Boolean = if (allSelected) !unselectedIds.contains(id) else selectedIds.contains(id)

    private fun setChecked(id: Int, checked: Boolean) {
        val ids = if (allSelected) unselectedIds else selectedIds
        ids.remove(id)
        // An id is stored only where it differs from the mode. With allSelected true, unchecking 7
        // adds 7 to unselectedIds, and checking it again removes it.
        if (checked != allSelected) ids.add(id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_assign_test_student, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val student = students[position]
        holder.check.text = student.name
        // The old listener is cleared first, so setting the state of a recycled row does not
        // record a change.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = isChecked(student.id)
        holder.check.setOnCheckedChangeListener { _, checked ->
            setChecked(student.id, checked)
            listener?.onSelectAllChanged(students.all { isChecked(it.id) })
        }
    }

    override fun getItemCount(): Int = students.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_student)
    }
}
