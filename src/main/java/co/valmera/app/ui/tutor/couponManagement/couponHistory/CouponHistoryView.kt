/*
 * Receives the built coupon history, or null when loading it failed.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel

interface CouponHistoryView : BaseView {
    fun showCouponHistory(couponHistoryBaseModel: CouponHistoryBaseModel?)
}
