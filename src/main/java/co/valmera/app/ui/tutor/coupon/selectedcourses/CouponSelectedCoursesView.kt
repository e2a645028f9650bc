/*
 * Receives each page CouponSelectedCoursesPresenter loads, with the firstLoad flag its load
 * started with.
 */
package co.valmera.app.ui.tutor.coupon.selectedcourses

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel

interface CouponSelectedCoursesView : BaseView {
    fun showCouponCourses(firstLoad: Boolean, couponStudentBaseModel: CouponStudentBaseModel?)
}
