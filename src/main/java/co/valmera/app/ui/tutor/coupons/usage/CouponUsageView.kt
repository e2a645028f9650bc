/*
 * Receives each redemption page, with the flag saying whether it is the first load.
 */
package co.valmera.app.ui.tutor.coupons.usage

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel

interface CouponUsageView : BaseView {
    fun showRedeemList(isFirstTime: Boolean, list: CouponRedemptionBaseModel?)
}
