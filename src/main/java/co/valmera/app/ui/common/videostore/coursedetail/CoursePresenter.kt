/*
 * Loads a store course together with the user's purchases of it, and records a purchase once paid.
 * fetchCourseDetail marks the course bought from the first purchase found, copying its date and
 * receipt url; with no purchase, the course stays as the server sent it. purchaseCourse sends the
 * course, user, payment id, amount and the current UTC time.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.serverNow
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface CourseDetailView : BaseView {
    fun showCourseDetail(courseDetail: CourseDetailModel?)

    fun onCoursePurchased()

    fun showNoConnection(message: String)
}

/** A store course with the user's purchase of it (bought, when, its receipt); buying it once paid. */
class CoursePresenter<V : CourseDetailView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchCourseDetail(courseId: Int) {
        // Course and purchases are zipped, so the view hears only once both arrive; any failure
        // shows the "Error loading" message instead of going to handleApiError.
        call(dataManager.getStoreCourse(token, courseId).zipWith(dataManager.getCoursePurchases(token, courseId, dataManager.currentUserId)) { course, bought ->
            course.data.apply {
                bought.data.firstOrNull()?.let { purchase ->
                    isPurchased = Analytics.YesNo.YES.value
                    // A missing purchaseDate or receiptUrl field leaves that value null.
                    receiptDate = purchase.get("purchaseDate")?.asString
                    receiptUrl = purchase.get("receiptUrl")?.asString
                }
            }
        }, "API_COURSE_DETAIL", { view.showNoConnection("Error loading, try again!!") }) { view.showCourseDetail(it) }
    }

    /** Stores the purchase the checkout was paid for. */
    fun purchaseCourse(courseId: Int, razorpayId: String?, amount: Long) {
        val body = JsonObject()
        body.addProperty("courseId", courseId)
        body.addProperty("userId", dataManager.currentUserId)
        body.addProperty("razorpayId", razorpayId)
        body.addProperty("amount", amount)
        // The date is the device's clock at sending time, in the server's format.
        body.addProperty("purchaseDate", serverNow())
        call(dataManager.createCoursePurchase(token, body), "API_PURCHASE_COURSE") { view.onCoursePurchased() }
    }
}
