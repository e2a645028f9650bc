/*
 * Turns one stored coupon into display values. Data works them out in refresh, which its init
 * block runs, so a new Data is ready to show. The offer text comes from
 * CouponListingPresenter.offerOf, so the listing and detail screens word it the same way, and the
 * status colors come from a fixed map.
 */
package co.valmera.app.ui.tutor.coupons.models

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.coupons.listing.CouponListingPresenter
import kotlin.math.roundToInt

/** One coupon as its detail screen shows it, worked out from the stored coupon. */
class CouponDetailsResponse(val data: Data?) {

    class Label(val text: String?, val color: String?)

    class Type(val name: String?, val color: String?)

    class Status(val label: String?, val color: String?)

    class Code(val prefix: String?, val code: String?)

    class Count(val title: String, val value: String)

    /**
     * The rows the screen shows. [counts] in order: usage till date, total students, assigned courses, minimum order
     * value, overall usage limit, usage per student ("No Limit" for -1; students and courses "All" when it applies to all).
     */
    class Data(private val coupon: CouponListModel) {
        var amount: String? = null
        var usageExhausted: Label? = null
        var createdBy: String? = null
        var couponType: Type? = null
        var status: Status? = null
        var name: String? = null
        var couponCode: Code? = null
        var counts: List<Count>? = null
        var startDate: String? = null
        var endDate: String? = null

        /**
         * Without this call the fields would stay null until refresh was called.
         */
        init {
            refresh()
        }

        /** Drops the rows worked out from the coupon. */
        fun resetCache() {
            // Only amount, usageExhausted and counts are dropped; the name, code, type, status and
            // dates keep their values until the next refresh.
            amount = null
            usageExhausted = null
            counts = null
        }

        /** Works the rows out from the coupon again. */
        fun refresh() {
            amount = CouponListingPresenter.offerOf(coupon)
            // The notice is set only for EXHAUSTED; every other status clears it.
            usageExhausted = if (coupon.status == "EXHAUSTED") Label("Usage limit of this coupon is exhausted", "#E53935") else null
            couponType = if (coupon.couponType == "PRIVATE") Type("Private", "#7B1FA2") else Type("Public", "#1976D2")
            // A null status, or one not in STATUS_COLORS, gets a null color.
            status = Status(coupon.status, STATUS_COLORS[coupon.status])
            name = coupon.name
            couponCode = Code("CODE", coupon.code)
            startDate = coupon.startDateTime
            endDate = coupon.endDateTime
            // Example: a coupon not applicable to all students, with userIds null, shows Total
            // students 0; a minimumCartValueAllowed of 499.6 shows 500, and null shows 1.
            counts = listOf(
                Count("Usage till date", (coupon.usageCount ?: 0).toString()),
                Count("Total students", if (coupon.applicableToAllStudents == true) "All" else (coupon.userIds?.size ?: 0).toString()),
                Count("Assigned courses", if (coupon.applicableToAllCourses == true) "All" else (coupon.courseIds?.size ?: 0).toString()),
                Count("Minimum order value", (coupon.minimumCartValueAllowed ?: 1f).roundToInt().toString()),
                Count("Coupon usage limit", limit(coupon.totalLimit)),
                Count("Usage per student", limit(coupon.userLimit)))
        }

        /**
         * Null and -1 both read No Limit; 0 is shown as 0.
         */
        private fun limit(value: Int?) = if (value == null || value == -1) "No Limit" else value.toString()
    }

    companion object {
        /**
         * Keys are the stored status strings, including COMING SOON with its space.
         */
        val STATUS_COLORS = mapOf("ACTIVE" to "#52B062", "INACTIVE" to "#9E9E9E", "EXPIRED" to "#E53935",
            "EXHAUSTED" to "#E53935", "COMING SOON" to "#FB8C00")
    }
}
