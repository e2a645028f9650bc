/*
 * Builds the JSON body for a timetable event and sends it as an update or a create. The outcome
 * comes back on the UI thread: onEventSaved on success, or the shared error handling on failure.
 * The loading indicator is hidden in both cases, unless the view has been detached.
 */
package co.valmera.app.ui.tutor.home.timetable.create

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Saves an event of the timetable: a new one, or the one being edited ([eventId]). */
class CreateEventPresenter<V : CreateEventPresenter.EventView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                                   compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    interface EventView : BaseView {
        fun onEventSaved()
    }

    /** [date] "yyyy-MM-dd", [time] "HH:mm:ss". */
    fun saveEvent(eventId: Int, name: String, date: String, time: String, batchName: String?) {
        // A null batchName is added as JSON null, so the field is present but empty. tutorId is
        // always the logged-in tutor's.
        val body = JsonObject().apply {
            addProperty("name", name)
            addProperty("date", date)
            addProperty("startTime", time)
            addProperty("batchName", batchName)
            addProperty("tutorId", dataManager.tutorId)
        }
        val token = dataManager.accessToken
        getView().showLoading()
        // An id above 0 updates that event. -1, which the activity uses for a new event, or 0
        // creates one.
        compositeDisposable.add((if (eventId > 0) dataManager.updateEvent(token, eventId, body) else dataManager.createEvent(token, body))
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                getView().onEventSaved()
            }, {
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                handleApiError(it as? RetrofitException, null, "API_SAVE_EVENT")
            }))
    }
}
