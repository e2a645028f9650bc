/*
 * Drives the online course page. fetchCourse loads the tab order, loadOverview combines four
 * requests into one overview for the view, and createOrder followed by verifyPayment run the
 * student's checkout. Every request goes through the shared call helper with its own error tag.
 * The top-level functions are extensions on any BasePresenter, so they depend only on its
 * dataManager, token and isTutor; the presenter itself keeps only the last loaded course.
 */
package co.valmera.app.ui.common.store.course

import android.content.Context
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.serverNow
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsPresenter
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface BatchDetailView : BaseView {
    fun setOverview(metaData: GetOverviewModel.MetaData, overviewModel: GetOverviewModel.OverViewModel)

    /**
     * Called once per fetchCourse, and with a default BatchTabsOrderSettings when that request
     * fails, so the tabs are still set up.
     */
    fun setTabsInitial(batchTabsSettings: BatchTabsOrderSettings)

    fun setTabsOrder(batchTabsSettings: BatchTabsOrderSettings)

    fun setAmount(amount: Long)

    fun setHasRecommendedCourses(hasRecommendedCourses: Boolean)

    fun setToolbarTitle(title: String?)

    /**
     * Receives the id of the order that placeOrder created or updated.
     */
    fun onOrderCreated(orderId: String?)

    /**
     * Called only once payOrder has marked the order paid and every purchase call has returned.
     */
    fun relaunchAfterPurchase()

    /**
     * Called after a publish, feature or shared-permissions update succeeds.
     */
    fun reopenCourse()

    fun closeActivity()

    fun onSurveyHashReceived(hash: String)

    fun showSwipeRefresh()

    fun hideSwipeRefresh()
}

/**
 * The online course page: its overview (course, price, states, the user's purchase, the course's coupons and
 * the tutor's options), its tabs, the student's order (created, then paid: the purchase is stored only after
 * the checkout succeeded) and the tutor's publish, feature, remove and shared-permission changes.
 */
class BatchDetailPresenter<V : BatchDetailView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * The course from the last successful loadOverview. It stays null until then, and
     * createOrder's amount fallback then ends at 0.
     */
    private var course: CourseDetailModel? = null

    fun isTutorPremium() = isPremium

    fun getCurrentUser(): UserBaseModel = userModel

    fun getOrganizationDetails(): OrganizationDetails? = orgDetails

    /**
     * A hash counts as valid only while the data manager has not recorded that survey as
     * completed.
     */
    fun isValidSurveyHash(hash: String) = !dataManager.isSurveyCompleted(hash)

    fun fetchCourse(courseId: Int) {
        // The third lambda runs on failure and gives the view an empty default order instead of
        // nothing.
        call(dataManager.getCourseTabsOrder(token, courseId), "API_COURSE_TABS", { view.setTabsInitial(BatchTabsOrderSettings()) }) {
            view.setTabsInitial(it)
        }
    }

    fun loadOverview(context: Context, courseId: String) {
        // A non-numeric id becomes -1 and is still sent to all four requests; for example, "12a"
        // becomes -1.
        val id = courseId.toIntOrNull() ?: -1
        // The refresh spinner is hidden both in the error lambda and on success, so it never stays
        // on after the request ends.
        view.showSwipeRefresh()
        // zip waits for all four responses: the course, this user's purchases of it, its ACTIVE
        // coupons and the faculty grants. If any one of them fails, the whole call fails, so the
        // page is never built from partial data. The course's isPurchased is set from whether the
        // purchases list is empty, using the Analytics.YesNo values.
        call(Observable.zip(dataManager.getStoreCourse(token, id), dataManager.getCoursePurchases(token, id, dataManager.currentUserId),
            dataManager.getCourseCoupons(token, id, "ACTIVE"), facultyGrants(id)) { course, bought, coupons, grants ->
            course.data.isPurchased = if (bought.data.isEmpty()) Analytics.YesNo.NO.value else Analytics.YesNo.YES.value
            Triple(course.data, coupons.data, grants)
        }, "API_COURSE_OVERVIEW", { view.hideSwipeRefresh() }) { (course, coupons, grants) ->
            this.course = course
            val overview = overviewOf(course, coupons, grants)
            view.hideSwipeRefresh()
            view.setToolbarTitle(course.name)
            view.setAmount(course.totalPayableAmount)
            // Recommended courses are flagged only for a non-tutor whose isPurchased is 0, as set
            // in the zip above, and only when the course lists recommended ids.
            view.setHasRecommendedCourses(!isTutor && course.isPurchased == 0 && !course.recommendedCourseIds.isNullOrEmpty())
            view.setOverview(overview.overViewCourseModel.metadata, overview)
            view.onRefresh()
        }
    }

    fun createOrder(courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, couponApplied: Int, orderId: String?) {
        // The amount falls back to the loaded course's totalPayableAmount, and to 0 before any
        // overview has loaded. A non-null orderId makes placeOrder update that order rather than
        // create a new one.
        call(placeOrder(courseId, redemptionId, amount ?: course?.totalPayableAmount ?: 0, couponCode, couponApplied, orderId), "API_CREATE_ORDER") {
            view.onOrderCreated(it)
        }
    }

    fun verifyPayment(orderId: String, razorpayId: String, amount: Long, isDefaultState: Boolean, stateName: String?, stateKey: String?,
                      couponApplied: Int, redemptionId: String?, couponCode: String?) {
        // payOrder emits once, after its last purchase call, so the relaunch happens only when the
        // order update and all purchases have succeeded.
        call(payOrder(orderId, razorpayId, amount, isDefaultState, stateName, stateKey, couponApplied, redemptionId, couponCode), "API_VERIFY_PAYMENT") {
            view.relaunchAfterPurchase()
        }
    }

    /**
     * publish is sent unchanged as the course's isPublished value.
     */
    fun publishCourse(courseId: Int, publish: Int) = updateCourse(courseId, "isPublished", publish)

    fun markFeature(courseId: Int, featured: Int) = updateCourse(courseId, "isFeatured", featured)

    /**
     * Patches one integer field of the store course and reopens the page on success; publishCourse
     * and markFeature differ only in the field name. For example, markFeature(7, 1) sends
     * {"isFeatured":1} for course 7.
     */
    private fun updateCourse(courseId: Int, field: String, value: Int) {
        val body = JsonObject()
        body.addProperty(field, value)
        call(dataManager.updateStoreCourse(token, courseId, body), "API_UPDATE_COURSE") { view.reopenCourse() }
    }

    fun removeCourse(courseId: Int) {
        // On success the user gets a toast and the page closes, since the course it shows has been
        // deleted.
        call(dataManager.deleteStoreCourse(token, courseId), "API_REMOVE_COURSE") {
            view.showToast("Course removed")
            view.closeActivity()
        }
    }

    fun updateCourseSharedPermissions(courseId: Int, permissions: ArrayList<ResellPermissionModel>) {
        val body = JsonObject()
        // Gson turns the whole list into a JSON array under sharedPermissions; the body carries
        // only this field.
        body.add("sharedPermissions", Gson().toJsonTree(permissions))
        call(dataManager.updateStoreCourse(token, courseId, body), "API_SHARED_PERMISSIONS") { view.reopenCourse() }
    }
}

/**
 * What the faculty permissions grant (their "doList") the session's tutor on the course, when the tutor's mobile is
 * one of its active faculties'; nothing else.
 */
fun BasePresenter<*>.facultyGrants(courseId: Int): Observable<List<String>> = if (!isTutor) Observable.just(emptyList()) else
    dataManager.getCourseFaculties(token, courseId, mapOf("isActive" to "1", "mobile" to AddStudentsPresenter.mobileOf(dataManager.userMobile)))
        .zipWith(dataManager.getFacultyPermissions(token)) { faculties, permissions ->
            if (faculties.data.isEmpty()) emptyList() else permissions.data.firstOrNull()?.doList.orEmpty()
        }

/**
 * The course page's overview of a store course for the session's user, with the course's coupons. A tutor's options
 * (the options sheet's labels) are all the course owner's, and a faculty's those [grants] names.
 */
fun BasePresenter<*>.overviewOf(course: CourseDetailModel, coupons: List<CourseCouponsModel.Coupon>, grants: List<String> = emptyList()) = GetOverviewModel.OverViewModel().apply {
    val tutor = isTutor
    // The course owner is found by comparing the course's tutorId with the session's tutorId, and
    // the owner gets every option whatever the grants say.
    val own = course.tutorId == dataManager.tutorId
    // An option is 1 only for a tutor who owns the course or holds a grant whose label matches it,
    // ignoring case. For example, a faculty granted "edit course" gets canEditCourse 1 but
    // canDeleteCourse 0, and a non-tutor always gets 0.
    fun can(option: String) = if (tutor && (own || grants.any { it.equals(option, true) })) 1 else 0
    overViewCourseModel = GetOverviewModel.OverViewCourseModel().apply {
        details = GetOverviewModel.OverviewCourseDetailModel().also {
            it.name = course.name
            it.description = course.description
            // A missing thumbnail becomes an empty string, not null.
            it.thumbnail = course.thumbnail.orEmpty()
            it.shareUrl = course.shareUrl
            it.discount = course.discount
            it.label = course.label
            it.tag = course.tag
        }
        priceDetails = GetOverviewModel.PriceDetails().also {
            // coursePrice is the discounted price: a price of 1000 with a discount of 200 gives
            // 800.
            it.coursePrice = course.price - course.discount
            // totalAmount is -1 when there is no discount. Otherwise it is the undiscounted price
            // as a Long, so a price of 1000.0 with a discount of 200 gives 1000.
            it.totalAmount = if (course.discount == 0f) -1 else course.price.toLong()
            it.totalPayableAmount = course.totalPayableAmount
            it.isPreview = course.isPreview
        }
        states = course.states
        createdBy = GetOverviewModel.CreatedBy().also { it.sharedPermissions = course.sharedPermissions }
        metadata = GetOverviewModel.MetaData().also {
            // The more-options menu is on for every tutor, even when each option inside it is 0.
            it.isMoreOptionEnabled = if (tutor) 1 else 0
            it.canEditCourse = can("Edit course")
            it.canPublishCourse = can("Publish course")
            it.canDeleteCourse = can("Remove course")
            it.canMarkAsFeatured = can("Mark as featured")
            // Shared permissions are editable only when the course has a sharedPermissions value;
            // without one this is 0, even for the owner.
            it.canEditPermissions = if (course.sharedPermissions != null) can("Edit shared permissions") else 0
            it.tncUrl = course.tncUrl
            it.singlePaymentLink = course.singlePaymentLink
            it.isPublished = course.isPublished
            it.isFeatured = course.isFeatured
            it.isOwn = if (own) 1 else 0
            it.isPurchased = course.isPurchased
            it.isRecommendedCourseAvailable = if (course.recommendedCourseIds.isNullOrEmpty()) 0 else 1
        }
    }
    // The coupons are built from the same course, so their price rows use the same prices as this
    // overview.
    this.coupons = couponsOf(course, coupons)
}

/** The course's coupons, each with the price rows it gives. */
fun couponsOf(course: CourseDetailModel, coupons: List<CourseCouponsModel.Coupon>) = CourseCouponsModel().apply {
    data = CourseCouponsModel.Data().also { data ->
        coupons.forEach { coupon ->
            val price = course.price - course.discount
            // Each coupon object is mutated to carry three rows: the discounted price with no
            // decimals, its discount shown as negative, and the payable amount minus the discount,
            // floored at 0. For example, with a payable amount of 800, a 100 coupon gives "To pay"
            // 700 and a 1000 coupon gives 0.
            coupon.priceDetails = arrayListOf(CourseCouponsModel.PriceRow("Course price", String.format("%.0f", price)),
                CourseCouponsModel.PriceRow("Coupon ${coupon.code}", "-${coupon.discount}"),
                CourseCouponsModel.PriceRow("To pay", (course.totalPayableAmount - coupon.discount).coerceAtLeast(0).toString()))
            // Coupons keep the order of the list they were given.
            data.couponsList.add(coupon)
        }
    }
}

/** An order of the course at the amount (with the coupon, if applied) → its id; a held order is updated instead. */
fun BasePresenter<*>.placeOrder(courseId: Int, redemptionId: String?, amount: Long, couponCode: String?, couponApplied: Int, orderId: String?): Observable<String> {
    // The body always carries the status "created", whether a new order is made or an existing
    // orderId is updated.
    val body = JsonObject()
    body.addProperty("courseId", courseId)
    body.addProperty("userId", dataManager.currentUserId)
    body.addProperty("amount", amount)
    body.addProperty("isCouponApplied", couponApplied)
    // Gson's addProperty writes a JSON null when couponCode or redemptionId is null.
    body.addProperty("couponCode", couponCode)
    body.addProperty("redemptionId", redemptionId)
    body.addProperty("status", "created")
    // A non-null orderId reuses that order instead of creating a second one for the same checkout.
    val order = if (orderId != null) dataManager.updateCourseOrder(token, orderId, body) else dataManager.createCourseOrder(token, body)
    // Emits the response's "id" as a string. A response without an "id" throws inside map, and the
    // error reaches call's error handling.
    return order.map { it.data.get("id").asString }
}

/**
 * A paid order: marked paid, and a purchase stored for each of its courses (the order's course, and the bundle's
 * "courseIds" when it has them).
 */
fun BasePresenter<*>.payOrder(orderId: String, razorpayId: String, amount: Long, isDefaultState: Boolean, stateName: String?, stateKey: String?,
                              couponApplied: Int, redemptionId: String?, couponCode: String?): Observable<Any> {
    // The paid update carries the payment id, the paid amount and the chosen state; a null
    // stateName or stateKey is sent as JSON null.
    val paid = JsonObject()
    paid.addProperty("status", "paid")
    paid.addProperty("razorpayId", razorpayId)
    paid.addProperty("paidAmount", amount)
    paid.addProperty("state", stateName)
    paid.addProperty("stateKey", stateKey)
    // The boolean is sent as 1 or 0.
    paid.addProperty("isDefaultState", if (isDefaultState) 1 else 0)
    // Purchases are created only after the order update succeeds, and the courses come from the
    // order the server returns.
    return dataManager.updateCourseOrder(token, orderId, paid).flatMap { order ->
        val courses = order.data.getAsJsonArray("courseIds")?.map { it.asInt } ?: listOf(order.data.get("courseId").asInt)
        // concatMap stores the purchases one at a time, in list order, and the first failure stops
        // the rest. For example, courseIds [3, 5] gives two purchase calls, while an order without
        // courseIds gives one call for its courseId. The toList that follows makes the result emit
        // once, after the last purchase.
        Observable.fromIterable(courses).concatMap { courseId ->
            val purchase = JsonObject()
            purchase.addProperty("courseId", courseId)
            purchase.addProperty("userId", dataManager.currentUserId)
            purchase.addProperty("orderId", orderId)
            purchase.addProperty("razorpayId", razorpayId)
            purchase.addProperty("amount", amount)
            purchase.addProperty("isCouponApplied", couponApplied)
            purchase.addProperty("redemptionId", redemptionId)
            purchase.addProperty("couponCode", couponCode)
            // The purchase date comes from serverNow(), taken as each purchase body is built.
            purchase.addProperty("purchaseDate", serverNow())
            dataManager.createCoursePurchase(token, purchase)
        }.toList().toObservable().map { it as Any }
    }
}
