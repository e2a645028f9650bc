/*
 * Callbacks from the student picker's presenter: loaded filters, each student page, and saved
 * coupons or student lists.
 */
package co.valmera.app.ui.tutor.coupons.studentselection

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponStudentSelectionView : BaseView {
    fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse)

    /**
     * bool is the isRefresh flag that fetchStudents was called with.
     */
    fun onStudentsLoaded(bool: Boolean, couponSelectionModel: CouponSelectionModel)

    fun onCouponSubmitted(model: CouponBaseModel?)

    fun onCouponStudentsUpdated(model: CouponBaseModel?)
}
