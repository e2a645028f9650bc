/*
 * Kotlin holders for one page of a coupon's paid orders: the page wrapper, its count and its list
 * are all nullable and need a check, while each order's time and money fields are plain non-null
 * Longs.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

/** A page of a coupon's redemptions (its paid orders) and how many there are in all. */
class CouponRedemptionBaseModel(val data: Data?) {

    class Data(val totalCount: Int?, val redemptions: ArrayList<CouponRedemptionModel>?)
}

/** One paid order that used the coupon: who bought which course when, and its price less the coupon's discount. */
class CouponRedemptionModel(val studentName: String?, val courseName: String?, val time: Long,
                            val coursePrice: Long, val couponDiscount: Long, val amountPaid: Long)
