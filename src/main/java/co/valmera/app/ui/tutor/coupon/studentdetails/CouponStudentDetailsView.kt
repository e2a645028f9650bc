/*
 * Receives each page of coupon students, with the firstLoad flag its load began with.
 */
package co.valmera.app.ui.tutor.coupon.studentdetails

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel

interface CouponStudentDetailsView : BaseView {
    fun showStudents(firstLoad: Boolean, couponStudentBaseModel: CouponStudentBaseModel?)
}
