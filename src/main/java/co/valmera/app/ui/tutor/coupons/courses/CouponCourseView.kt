/*
 * Callbacks the course picker presenter reports to; unlike the wizard's view these have no default
 * bodies, so every screen must implement all four.
 */
package co.valmera.app.ui.tutor.coupons.courses

import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponCourseView : BaseView {
    fun onCoursesLoaded(shouldClear: Boolean, response: CourseListModel)

    fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse)

    fun onCouponSaved(response: CouponBaseModel?)

    fun onCourseCouponUpdated(response: CouponBaseModel?)
}
