/*
 * Callbacks the listing presenter reports to; onCouponStatusUpdated serves both deletion and
 * on/off changes, told apart by isDelete, and gets null when the request failed.
 */
package co.valmera.app.ui.tutor.coupons.listing

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.coupons.status.StatusResponse

interface CouponListingView : BaseView {
    fun showRefreshing()

    fun hideRefreshing()

    fun onCouponListLoaded(isRefresh: Boolean, baseModel: CouponListingBaseModel?, textSearch: String?)

    fun onCouponStatusUpdated(response: StatusResponse?, isDelete: Boolean?, isActive: Boolean)
}
