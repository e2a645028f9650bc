/*
 * Loads a store course's overview and coupons for the content screen and drives its purchase in
 * two calls: createOrder asks for an order, and completePurchase records the paid order. Every
 * request goes through the shared call helper, so replies reach the view only while it is
 * attached, and failures go to handleApiError under the named api.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.store.course.couponsOf
import co.valmera.app.ui.common.store.course.overviewOf
import co.valmera.app.ui.common.store.course.payOrder
import co.valmera.app.ui.common.store.course.placeOrder
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface ContentView : BaseView {
    fun isSetAsDefault(): Boolean

    fun getCurrentCountry(): GetOverviewModel.States

    fun onCouponsFetched(model: CourseCouponsModel?)

    fun onOverviewFetched(model: GetOverviewModel.OverViewModel?, selectedCountry: GetOverviewModel.States)

    fun onOrderCreated(orderId: String?)

    fun onPurchaseCompleted()
}

/** The content screen's course: its overview and coupons, and buying it (order, then the paid order's purchase). */
class ContentPresenter<V : ContentView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchCourseOverview(courseId: Int, refresh: Boolean) {
        // The overview is built with an empty second list and shown against the country the view
        // has selected.
        call(dataManager.getStoreCourse(token, courseId), "API_COURSE_OVERVIEW") {
            view.onOverviewFetched(overviewOf(it.data, emptyList()), view.getCurrentCountry())
        }
    }

    fun fetchCoupons(courseId: Int) {
        // The course is fetched again here and paired with its "ACTIVE" coupons; zipWith replies
        // only once both arrive, and a failure of either fails the whole call.
        call(dataManager.getStoreCourse(token, courseId).zipWith(dataManager.getCourseCoupons(token, courseId, "ACTIVE")) { course, coupons ->
            couponsOf(course.data, coupons.data)
        }, "API_COURSE_COUPONS") { view.onCouponsFetched(it) }
    }

    fun createOrder(courseId: Int, redemptionId: String?, amount: Long, couponCode: String?, couponApplied: Int, orderId: String?) {
        // The id that placeOrder yields reaches onOrderCreated; completePurchase later takes an
        // order id along with the payment's id.
        call(placeOrder(courseId, redemptionId, amount, couponCode, couponApplied, orderId), "API_CREATE_ORDER") { view.onOrderCreated(it) }
    }

    fun completePurchase(orderId: String, razorpayId: String, amount: Long, setAsDefault: Boolean, stateName: String?, stateKey: String?,
                         couponApplied: Int, redemptionId: String?, couponCode: String?) {
        // The coupon and state are sent again with the payment; onPurchaseCompleted fires only on
        // success.
        call(payOrder(orderId, razorpayId, amount, setAsDefault, stateName, stateKey, couponApplied, redemptionId, couponCode), "API_COMPLETE_PURCHASE") {
            view.onPurchaseCompleted()
        }
    }
}
