/*
 * Sends one recommendation for a course to the picked recipients and reports success or the error
 * to the view. The loading indicator is shown before the request and hidden in either outcome
 * while a view is attached.
 */
package co.valmera.app.ui.common.videostore.recommend

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Sends a course's recommendation (title, message, by SMS too or not) to the picked students ("course_recommendations"). */
class PresenterHolder<V : RecommendCourseView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                   compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun sendRecommendation(courseId: Int, title: String, message: String, sendSms: Boolean, recipients: ArrayList<RecommendUser>) {
        val body = JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("title", title)
            addProperty("message", message)
            // The SMS choice is sent as 1 or 0.
            addProperty("sendSms", if (sendSms) 1 else 0)
            // Only the recipients' ids are sent.
            add("userIds", JsonArray().apply { recipients.forEach { add(it.id) } })
        }
        getView().showLoading()
        compositeDisposable.add(dataManager.sendCourseRecommendation(dataManager.accessToken, body)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                // A view detached before the reply gets no callbacks, not even the hidden loading
                // indicator.
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                getView().onRecommendSuccess()
            }, {
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                // The error's message is shown, or its text when it has no message.
                getView().onError3(it.localizedMessage ?: it.toString())
            }))
    }
}
