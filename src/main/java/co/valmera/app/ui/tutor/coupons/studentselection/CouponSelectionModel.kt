/*
 * Holds one page of the student picker, which the presenter builds from a student reply, its
 * total, and course and batch names looked up from the filters.
 */
package co.valmera.app.ui.tutor.coupons.studentselection

import co.valmera.app.ui.tutor.couponManagement.couponModels.UsersModel

/** A page of the coupon's student picker: the students (with their courses' and batches' names) and how many match. */
class CouponSelectionModel(val data: Data?) {

    /**
     * totalCount is the server's count of all matches, while students holds only this page's rows.
     */
    class Data(private val totalCount: Int, private val students: ArrayList<Student>) {
        fun getTotalCount() = totalCount

        fun getStudents() = students
    }

    class Student(val user: UsersModel, val courses: ArrayList<String>, val batches: ArrayList<String>)
}
