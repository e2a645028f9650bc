/*
 * Prices a course together with its recommended courses, and keeps the set of picked
 * recommendation ids between calls. Every entry point runs pricing, which loads the course, then
 * its recommendations, and builds both the bundle for the list and one coupon. The coupon's price
 * rows and submit value are computed here from course prices. fetchCoupons and fetchBundleData
 * store the course id that submitCourses later reuses, so one of them has to run first.
 * submitCourses narrows the selection, prices again and writes the order; createOrder settles the
 * payment.
 */
package co.valmera.app.ui.common.bundle

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.store.course.payOrder
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface BundleCourseView : BaseView {
    fun onCouponsLoaded(model: CourseCouponsModel?)

    fun onBundleDataLoaded(bundleDataModel: BaseBundleModel)

    fun onStateSelected(states: GetOverviewModel.States?)

    fun onPricingChanged()

    fun onOrderCreated(orderId: String, response: String)

    fun finishWithResult()
}

/**
 * A course bought with the courses recommended with it ("recommendedCourseIds"): the picked ones are added to
 * the order, which then costs the course's amount plus each picked course's price less its discount; paid, the
 * order's courses are bought.
 */
class BundleCoursePresenter<V : BundleCourseView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Ids of the picked recommended courses. Each bundle gets its own copy, so the view's set and
     * this one never share an object.
     */
    private var selected = HashSet<Int>()
    /**
     * Stays empty until fetchCoupons or fetchBundleData runs; submitCourses prices whatever id is
     * stored here.
     */
    private var courseId = ""

    /** A new bundle: nothing picked. */
    fun loadBundle() {
        selected = HashSet()
    }

    /**
     * A course id that is not a number is requested as course 0.
     */
    private fun pricing(courseId: String): Observable<Pair<BaseBundleModel, CourseCouponsModel>> =
        dataManager.getStoreCourse(token, courseId.toIntOrNull() ?: 0).flatMap { reply ->
            val course = reply.data
            // With no recommendations, no second request is made and an empty course list is used.
            val ids = course.recommendedCourseIds.orEmpty()
            (if (ids.isEmpty()) Observable.just(ArrayList()) else dataManager.getStoreCoursesByIds(token, ids).map { it.data }).map { courses ->
                val bundle = BaseBundleModel().apply {
                    this.courses = courses
                    selectedIds = HashSet(selected)
                }
                val rows = arrayListOf(CourseCouponsModel.PriceRow(course.name.orEmpty(), course.totalPayableAmount.toString()))
                // Only picked courses among those returned get a row. Example: the course is
                // payable at 5000 and one picked course is priced 1200 with 200 off. The rows are
                // 5000 and 1000, and the button reads "Pay 6000" with value 6000.
                courses.filter { it.id in selected }.forEach { rows.add(CourseCouponsModel.PriceRow(it.name.orEmpty(), (it.price - it.discount).toLong().toString())) }
                val total = rows.sumOf { it.value.toLong() }
                val model = CourseCouponsModel().apply {
                    data = CourseCouponsModel.Data().apply {
                        couponsList.add(CourseCouponsModel.Coupon().apply { priceDetails = rows })
                        label = CourseCouponsModel.Label().apply {
                            submitButton = CourseCouponsModel.SubmitButton().apply {
                                text = "Pay $total"
                                value = total
                            }
                        }
                    }
                }
                Pair(bundle, model)
            }
        }

    fun fetchCoupons(courseId: String) {
        this.courseId = courseId
        call(pricing(courseId), "API_BUNDLE_PRICE") { view.onCouponsLoaded(it.second) }
    }

    fun fetchBundleData(courseId: String, selectedCourses: HashSet<Int>?) {
        this.courseId = courseId
        // A null selectedCourses keeps the current selection instead of clearing it.
        selectedCourses?.let { selected = HashSet(it) }
        call(pricing(courseId), "API_BUNDLE") { (bundle, prices) ->
            view.onBundleDataLoaded(bundle)
            view.onCouponsLoaded(prices)
        }
    }

    /** The order takes the picked courses at their new total; the view then pays it. */
    fun submitCourses(courses: HashSet<Int?>, orderId: String?, redemptionId: String?, amount: Long?, couponCode: String?, couponApplied: Int) {
        val courseIds = courses.filterNotNull()
        // The main course is matched against the stored id as a string and left out, so pricing
        // does not list it twice. The request body still carries every id passed in.
        selected = HashSet(courseIds.filter { it.toString() != courseId })
        call(pricing(courseId).flatMap { (bundle, prices) ->
            val body = JsonObject()
            body.add("courseIds", Gson().toJsonTree(courseIds))
            // The amount sent is the total just computed by pricing.
            body.addProperty("amount", prices.data.label.submitButton.value)
            body.addProperty("isCouponApplied", couponApplied)
            body.addProperty("couponCode", couponCode)
            body.addProperty("redemptionId", redemptionId)
            // A null order id is sent as an empty string. On success, the freshly computed prices
            // go on to the view.
            dataManager.updateCourseOrder(token, orderId ?: "", body).map { prices }
        }, "API_BUNDLE_SUBMIT") {
            view.onCouponsLoaded(it)
            view.onPricingChanged()
        }
    }

    /** The bundle's order was paid: its courses are bought. */
    fun createOrder(orderId: String, razorpayId: String, amount: Long, state: String?, couponApplied: Int, redemptionId: String?, couponCode: String?) {
        call(payOrder(orderId, razorpayId, amount, false, state, null, couponApplied, redemptionId, couponCode), "API_BUNDLE_PAY") {
            view.finishWithResult()
        }
    }
}
