/*
 * Every action first fetches the coupon by its code to learn its id and then sends one request; no
 * coupon state is kept here. Field changes go through update, which sends a one-field body and
 * hands the view the coupon as stored afterwards.
 */
package co.valmera.app.ui.tutor.coupons.details

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.ui.tutor.coupons.models.CouponActionResponse
import co.valmera.app.ui.tutor.coupons.models.CouponDetailsResponse
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** One coupon by its code: its details; turning it on or off, deleting it, changing its limits and minimum order value. */
class CouponDetailsPresenter<V : CouponDetailsView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** A missing coupon (deleted) answers null. */
    fun loadCouponDetails(code: String?) {
        // Any failure of the lookup, not only a deleted coupon, reaches the view as null.
        call(couponByCode(code), "API_COUPON_DETAILS", { view.onCouponDetailsLoaded(null) }) {
            view.onCouponDetailsLoaded(CouponDetailsResponse(CouponDetailsResponse.Data(it)))
        }
    }

    fun changeCouponStatus(code: String?, isActive: Boolean) {
        update(code, "isActive", isActive, "API_COUPON_STATUS") { view.onCouponStatusUpdated(it, false, isActive) }
    }

    fun deleteCoupon(code: String?) {
        // A missing id is sent as 0. Success and failure both answer with a response built here,
        // which differ only in success, and isDelete is true in both.
        call(couponByCode(code).flatMap { dataManager.deleteCoupon(token, it.id ?: 0) }, "API_DELETE_COUPON",
            { view.onCouponStatusUpdated(CouponActionResponse().apply { data.success = false }, true, false) }) {
            view.onCouponStatusUpdated(CouponActionResponse().apply { data.success = true }, true, false)
        }
    }

    /** -1: unlimited. */
    fun updateCouponUsageLimit(code: String?, limit: Int) {
        update(code, "totalLimit", limit, "API_COUPON_USAGE_LIMIT") { view.onCouponUpdated(it, 1) }
    }

    fun updateMinOrderValue(code: String?, value: Float) {
        update(code, "minimumCartValueAllowed", value, "API_COUPON_MIN_ORDER") { view.onCouponUpdated(it, 0) }
    }

    /** -1: unlimited. */
    fun updateUsagePerStudent(code: String?, limit: Int) {
        update(code, "userLimit", limit, "API_COUPON_USER_LIMIT") { view.onCouponUpdated(it, 2) }
    }

    /** Stores one field of the coupon; a failure answers an empty response. */
    private fun update(code: String?, field: String, value: Any, api: String, done: (CouponActionResponse) -> Unit) {
        val body = JsonObject()
        // Gson turns the value into a JSON number or boolean, so Int, Float and Boolean callers
        // share this path; for example, userLimit 5 sends {"userLimit":5}.
        body.add(field, com.google.gson.Gson().toJsonTree(value))
        // On failure updatedCoupon stays null; on success it holds the reply's data.
        call(couponByCode(code).flatMap { dataManager.updateCoupon(token, it.id ?: 0, body) }, api, { done(CouponActionResponse()) }) {
            done(CouponActionResponse().apply { data.updatedCoupon = it.data })
        }
    }
}
