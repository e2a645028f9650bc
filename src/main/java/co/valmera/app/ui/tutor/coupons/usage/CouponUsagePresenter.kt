/*
 * Builds each page of redemptions from raw order records. A page of orders is fetched, the
 * distinct course ids on it are looked up in one request, and then each order's buyer name is
 * fetched one after another, so rows keep the server's order. Each order becomes a row with the
 * course's net price, the amount paid and their difference. The page is wrapped with the server's
 * total for Paging and the view.
 */
package co.valmera.app.ui.tutor.coupons.usage

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Paging
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** A coupon's redemptions, newest first, a page at a time: each paid order with its code, its buyer and course. */
class CouponUsagePresenter<V : CouponUsageView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private val pages = Paging()

    fun isLoading() = pages.isLoading

    fun hasMoreItems() = pages.hasMore()

    fun fetchRedeemList(isFirstTime: Boolean, code: String?) {
        val next = pages.start(isFirstTime)
        call(dataManager.getCouponRedemptions(token, code, PAGE_SIZE, next).flatMap { orders ->
            val courseIds = orders.data.map { it.get("courseId").asInt }.distinct()
            // An empty page skips the course request and uses an empty map.
            val courses = if (courseIds.isEmpty()) Observable.just(emptyMap()) else
                dataManager.getStoreCoursesByIds(token, courseIds).map { reply -> reply.data.associateBy { it.id } }
            // concatMap runs one user request at a time and keeps the order; a failed name lookup
            // gives an empty name instead of failing the page.
            courses.flatMap { byId ->
                Observable.fromIterable(orders.data).concatMap { order ->
                    dataManager.getUser(token, order.get("userId").asInt).map { it.data.get("name")?.asString ?: "" }.onErrorReturnItem("")
                        .map { name ->
                            val course = byId[order.get("courseId").asInt]
                            // Net price, rounded: price 1000 with discount 199.6 gives 800. A
                            // course missing from the map gives 0.
                            val price = course?.let { Math.round(it.price - it.discount).toLong() } ?: 0L
                            // Uses paidAmount when the order has it, otherwise amount; paid 700
                            // against a price of 800 puts 100 in the fifth field.
                            val paid = (order.get("paidAmount") ?: order.get("amount")).asLong
                            // An order without updatedAt gets time 0.
                            CouponRedemptionModel(name, course?.name, order.get("updatedAt")?.asLong ?: 0L, price, price - paid, paid)
                        }
                }.toList().toObservable().map { CouponRedemptionBaseModel(CouponRedemptionBaseModel.Data(orders.count, ArrayList(it))) }
            }
        }, "API_COUPON_REDEMPTIONS", { pages.failed() }) { reply ->
            pages.done(next, reply.data?.redemptions?.size ?: 0, reply.data?.totalCount ?: 0)
            // isFirstTime restarted paging above and is passed on so the view knows which kind of
            // load this was.
            view.showRedeemList(isFirstTime, reply)
        }
    }

    companion object {
        /**
         * Orders per page.
         */
        const val PAGE_SIZE = 10
    }
}
