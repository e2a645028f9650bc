/*
 * Books a demo appointment for a new tutor and reports the outcome through the view. The request
 * body is built from the typed contact, the name, the date and the view's identifier. The call
 * runs on io, answers on ui, and joins the composite disposable. Success shows a toast and asks
 * the view to prompt an exit.
 */
package co.valmera.app.ui.common.signup

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.shared.utils.isPhoneNumber
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

/** A new tutor books a demo appointment (POST appointments); once booked the screen offers to leave. */
class SignUpPresenter<V : SignUpView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Formats with the device's default locale, so month and day names follow its language.
     */
    fun formatDate(calendar: Calendar, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)

    fun scheduleAppointment(mobileOrEmail: String, name: String, date: String) {
        val body = JsonObject().apply {
            // The contact is sent under mobile when isPhoneNumber accepts it, and under email
            // otherwise.
            addProperty(if (mobileOrEmail.isPhoneNumber()) "mobile" else "email", mobileOrEmail)
            addProperty("name", name)
            addProperty("date", date)
            addProperty("orgId", view.identifier)
        }
        view.showLoading()
        compositeDisposable.add(dataManager.scheduleAppointment(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // An answer that arrives after the view has detached is ignored.
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.showToast("Appointment scheduled")
                view.promptExit()
            }, { e ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                // Retrofit errors go through the shared API error handling; any other error shows
                // its localized message.
                if (e is RetrofitException) handleApiError(e, null, "API_SCHEDULE_APPOINTMENT") else view.onError(e.localizedMessage)
            }))
    }
}
