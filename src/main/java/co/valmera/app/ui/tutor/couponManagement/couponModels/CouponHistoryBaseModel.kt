/*
 * Plain holder the history presenter builds and the history view receives; every field is set
 * once, at construction.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

/** A coupon's change history, newest first, under what the coupon gives (totalAmount). */
class CouponHistoryBaseModel(val data: Data?) {

    class Data(val totalAmount: String?, val couponHistoryList: ArrayList<CouponHistoryModel>?)

    /** One change: what changed and when (epoch millis). */
    class CouponHistoryModel(val title: String, val time: Long)
}
