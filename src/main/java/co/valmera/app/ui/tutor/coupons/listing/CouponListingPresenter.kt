/*
 * Pages through the tutor's coupons. fetchCoupons gets the page number from Paging, turns each
 * stored coupon into a listing card and hands the page with its total to the view. Deleting and
 * turning on or off look the coupon up by its code first, then send one request, and answer with a
 * StatusResponse on success or null on failure.
 */
package co.valmera.app.ui.tutor.coupons.listing

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Paging
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.ui.tutor.coupons.status.StatusResponse
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlin.math.roundToInt

/** The tutor's coupons, newest first, a page at a time (a search matches any of a coupon's texts); deleting one, turning one on or off. */
class CouponListingPresenter<V : CouponListingView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private val pages = Paging()

    fun isLoading() = pages.isLoading

    fun hasNextPage() = pages.hasMore()

    fun fetchCoupons(isRefresh: Boolean, search: String?) {
        // isRefresh restarts paging; the returned page number is sent and then handed back to
        // done.
        val next = pages.start(isRefresh)
        // An empty search is sent as null.
        call(dataManager.getCoupons(token, search?.takeIf { it.isNotEmpty() }, PAGE_SIZE, next), "API_COUPONS", {
            pages.failed()
            view.hideRefreshing()
            view.showToast("Something went wrong!!")
        }) { reply ->
            pages.done(next, reply.data.size, reply.count)
            val model = CouponListingBaseModel()
            model.data.total = reply.count
            // reply.count becomes total, so the view sees the number of all matches, not just
            // those on this page.
            reply.data.mapTo(model.data.coupons) { card(it) }
            view.onCouponListLoaded(isRefresh, model, search)
        }
    }

    fun deleteCoupon(code: String?) {
        call(couponByCode(code).flatMap { dataManager.deleteCoupon(token, it.id ?: 0) }, "API_DELETE_COUPON",
            { view.onCouponStatusUpdated(null, true, false) }) {
            view.onCouponStatusUpdated(StatusResponse().apply { data.deleted = true }, true, false)
        }
    }

    fun updateCouponStatus(code: String?, active: Boolean) {
        val body = JsonObject()
        body.addProperty("isActive", active)
        call(couponByCode(code).flatMap { dataManager.updateCoupon(token, it.id ?: 0, body) }, "API_COUPON_STATUS",
            { view.onCouponStatusUpdated(null, false, active) }) {
            view.onCouponStatusUpdated(StatusResponse().apply { data.updated = true }, false, active)
        }
    }

    private fun card(coupon: CouponListModel) = CouponListingModel().apply {
        name = coupon.name
        code.code = coupon.code
        status.value = coupon.status
        // Only couponType PRIVATE reads Private; any other value, null included, reads Public, and
        // every card is marked editable.
        type.value = if (coupon.couponType == "PRIVATE") "Private" else "Public"
        detail = offerOf(coupon)
        isEditable = 1
    }

    companion object {
        const val PAGE_SIZE = 10

        /** What a coupon gives: "Flat ₹100 off" or "10% off up to ₹200", on orders of at least its minimum. */
        fun offerOf(coupon: CouponListModel): String {
            // A missing amount counts as 0, a missing cap as -1, and a missing minimum as 1; a cap
            // of 0 or less is not shown.
            val amount = (coupon.amount ?: 0f).roundToInt()
            val cap = (coupon.maxAmount ?: -1f).roundToInt()
            // Example: PERCENTAGE, amount 10, maxAmount 200 and minimum 499.6 give "10% off up to
            // ₹200 on orders of ₹500 or more"; any other discountType with amount 100 gives "Flat
            // ₹100 off" followed by the same minimum clause.
            val offer = if (coupon.discountType == "PERCENTAGE") "$amount% off" + (if (cap > 0) " up to ₹$cap" else "") else "Flat ₹$amount off"
            return offer + " on orders of ₹" + (coupon.minimumCartValueAllowed ?: 1f).roundToInt() + " or more"
        }
    }
}
