/*
 * Holds the editable state of one class timing and the choices for it. setBatchDetails fetches the
 * batch and its faculties together and fills subjectList and facultyList. The screen then sets
 * selectedSubject, selectedFaculty, startTime and endTime, and updateTiming sends them in one
 * request. Both requests run on the io scheduler, report back on the ui scheduler, and are added
 * to the shared CompositeDisposable.
 */
package co.valmera.app.ui.tutor.createclass

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** One class timing of a batch: its subject, faculty, start and end, with the batch's subjects and faculties to pick from. */
class UpdateClassPresenter<V : MvpView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * setBatchDetails reads this field, not a parameter, so it must be set before that call.
     */
    var batchId = -1
    var subjectList = ArrayList<NameId?>()
    var facultyList = ArrayList<NameId?>()
    var selectedSubject: NameId? = null
    var selectedFaculty: NameId? = null
    var startTime: String? = null
    var endTime: String? = null

    /** Loads the batch's subjects and its faculties (the owner first). */
    fun setBatchDetails(batchCode: String, ownerUid: Int, ownerName: String?) {
        val token = dataManager.accessToken
        // zip waits for both responses. If either request fails, only the error handler runs and
        // the lists keep their old contents.
        compositeDisposable.add(Observable.zip(dataManager.getBatch(token, batchId), dataManager.getBatchFaculties(token, batchId)) { batch, staff ->
            subjectList = ArrayList(batch.data.subjects ?: ArrayList())
            facultyList = ArrayList<NameId?>().apply {
                // The owner is always at index 0, ahead of the batch's faculties in server order.
                add(NameId(ownerName, ownerUid))
                staff.data.forEach { add(NameId(it.name, it.id)) }
            }
        }.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({}, {
            if (isViewAttached) handleApiError(it as? RetrofitException, null, "API_BATCH")
        }))
    }

    fun updateTiming(timingId: Int, batchId: Int) {
        val body = JsonObject().apply {
            addProperty("batchId", batchId)
            addProperty("start", startTime)
            addProperty("end", endTime)
            // Gson's addProperty stores a null value as JSON null, so an unset subject, faculty or
            // time is sent as null.
            addProperty("subjectId", selectedSubject?.id)
            addProperty("subjectName", selectedSubject?.name)
            addProperty("facultyId", selectedFaculty?.id)
            addProperty("facultyName", selectedFaculty?.name)
        }
        getView().showLoading()
        compositeDisposable.add(dataManager.updateTiming(dataManager.accessToken, timingId, body)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                getView().onClassUpdated()
            }, {
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                getView().onUpdateError()
                // The screen hears onUpdateError first. handleApiError then gets the error as a
                // RetrofitException, or null for any other failure.
                handleApiError(it as? RetrofitException, null, "API_UPDATE_TIMING")
            }))
    }
}
