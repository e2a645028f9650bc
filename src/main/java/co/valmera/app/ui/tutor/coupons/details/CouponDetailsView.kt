/*
 * Callbacks the details presenter reports to; deletion and on/off changes share
 * onCouponStatusUpdated and are told apart by isDelete, while the three field edits share
 * onCouponUpdated.
 */
package co.valmera.app.ui.tutor.coupons.details

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.tutor.coupons.models.CouponActionResponse
import co.valmera.app.ui.tutor.coupons.models.CouponDetailsResponse

interface CouponDetailsView : BaseView {
    fun onCouponDetailsLoaded(response: CouponDetailsResponse?)

    fun onCouponStatusUpdated(response: CouponActionResponse?, isDelete: Boolean?, isActive: Boolean)

    /** actionType 0 minimum order value, 1 overall usage limit, 2 usage per student. */
    fun onCouponUpdated(response: CouponActionResponse?, actionType: Int)
}
