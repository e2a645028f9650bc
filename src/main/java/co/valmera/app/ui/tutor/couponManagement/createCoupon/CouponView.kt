/*
 * Callbacks the wizard presenter answers through; each has an empty default body, so a screen
 * overrides only the ones its step uses.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

/** The coupon wizard's first two steps (discount and validity; name, code and limits). */
interface CouponView : BaseView {
    fun onCouponDetailsFetched(response: CouponBaseModel?) {}

    fun onPercentageDiscountValidated(response: Boolean?) {}

    fun onCouponCodeAvailable(couponId: String?) {}

    fun onCouponCodeUnavailable(couponModel: CouponBaseModel) {}
}
