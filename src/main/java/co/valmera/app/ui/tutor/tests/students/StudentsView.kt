/*
 * The screen side of paged student loading: the presenter calls setTotalStudents for unfiltered
 * loads, then showStudents with each page.
 */
package co.valmera.app.ui.tutor.tests.students

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseView

interface StudentsView : BaseView {
    fun setTotalStudents(count: Int)

    /** A page of students: a first page (clear) replaces the list, a later one is added to it. */
    fun showStudents(clear: Boolean, studentList: List<StudentBaseModel>)
}
