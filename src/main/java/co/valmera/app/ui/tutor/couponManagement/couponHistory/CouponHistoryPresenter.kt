/*
 * Builds a coupon's history screen. It finds the coupon by its code, fetches the coupon's stored
 * changes, and turns each change into a titled, timestamped entry. The entries sit under the
 * coupon's offer text from CouponListingPresenter.offerOf, in the order the server sent them. If
 * the call fails, the view is given null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.ui.tutor.coupons.listing.CouponListingPresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** A coupon's history: the changes stored to it (the server's record_changes), newest first. */
class CouponHistoryPresenter<V : CouponHistoryView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchCouponHistory(code: String?) {
        call(couponByCode(code).flatMap { coupon ->
            dataManager.getCouponHistory(token, coupon.id ?: 0).map { reply ->
                CouponHistoryBaseModel(CouponHistoryBaseModel.Data(CouponListingPresenter.offerOf(coupon),
                    reply.data.mapTo(ArrayList()) { CouponHistoryBaseModel.CouponHistoryModel(describe(it.getAsJsonObject("changes")), it.get("createdAt").asLong) }))
            }
        }, "API_COUPON_HISTORY", { view.showCouponHistory(null) }) { view.showCouponHistory(it) }
    }

    /** What one change did, in the detail screen's words. */
    private fun describe(changes: JsonObject?): String {
        // limit is only reached after the null check below: -1 reads as No Limit, and 5 reads as
        // 5.
        fun limit(key: String) = changes!!.get(key).asInt.let { if (it == -1) "No Limit" else it.toString() }
        return when {
            // Order matters here. An isActive change is named even alongside other changes. The
            // later titles need their key to be the only one changed, so a change to totalLimit
            // plus userLimit reads as Coupon edited.
            changes == null -> "Coupon edited"
            changes.has("isActive") -> if (changes.get("isActive").asBoolean) "Made active" else "Made inactive"
            changes.has("totalLimit") && changes.size() == 1 -> "Coupon usage limit changed to " + limit("totalLimit")
            changes.has("userLimit") && changes.size() == 1 -> "Usage per student changed to " + limit("userLimit")
            // The value is truncated, not rounded: 299.9 shows as ₹299.
            changes.has("minimumCartValueAllowed") && changes.size() == 1 -> "Minimum order value changed to ₹" + changes.get("minimumCartValueAllowed").asFloat.toInt()
            changes.has("courseIds") && changes.size() == 1 -> "Courses changed"
            changes.has("userIds") && changes.size() == 1 -> "Students changed"
            else -> "Coupon edited"
        }
    }
}
