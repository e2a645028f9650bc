/*
 * Loads a batch's name, subjects and faculty list in one combined request, and picks a subject or
 * faculty for the user when there is only one. It later sends one create-timing request per timing
 * of each selected day. The save reads what the load stored (batchName, subjects, faculties) and
 * what the screen set as choices. So setBatchOwner should come before fetchBatchDetails, and the
 * load before the save.
 */
package co.valmera.app.ui.tutor.classes

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Class timings for a batch: its subjects and its faculties (the owner and the batch's faculties) to pick from,
 * and the save of one timing per chosen day with the chosen subject and faculty.
 */
class Presenter<V : MvpView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    var subjects = ArrayList<NameId>()
    var faculties = ArrayList<NameId>()
    var selectedSubject: NameId? = null
    var selectedFaculty: NameId? = null
    private var batchName: String? = null
    private var owner: NameId? = null

    fun setBatchOwner(batchCode: String, ownerUid: Int, ownerName: String?) {
        owner = NameId(ownerName, ownerUid)
    }

    fun fetchBatchDetails(batchId: Int) {
        val token = dataManager.accessToken
        // zip waits for both replies and fails if either one fails. Its function only stores the
        // results in fields: they are written on the io scheduler and read on the UI after
        // observeOn.
        compositeDisposable.add(Observable.zip(dataManager.getBatch(token, batchId), dataManager.getBatchFaculties(token, batchId)) { batch, staff ->
            batchName = batch.data.name
            subjects = ArrayList(batch.data.subjects ?: ArrayList())
            faculties = ArrayList<NameId>().apply {
                // The owner goes first, so a batch with no other faculties leaves exactly the
                // owner, who is then picked.
                owner?.let { add(it) }
                staff.data.forEach { add(NameId(it.name, it.id)) }
            }
        }.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            if (!isViewAttached) return@subscribe
            // A choice is made only when exactly one option exists; with 0 or 2+ options the
            // selection stays as it was.
            if (subjects.size == 1) {
                selectedSubject = subjects[0]
                getView().showSelectedSubject()
            }
            if (faculties.size == 1) {
                selectedFaculty = faculties[0]
                getView().showSelectedFaculty()
            }
            getView().onDataLoaded()
        }, {
            if (isViewAttached) getView().onDataError()
        }))
    }

    /** One timing per chosen day and class time. */
    fun saveBatchTimings(days: ArrayList<DayV2>, batchId: Int) {
        val token = dataManager.accessToken
        // Only selected days count: two selected days with one timing each give two objects. A
        // null batchName, subject or faculty is sent as JSON null.
        val timings = days.filter { it.isSelected }.flatMap { day -> day.timingList.map { timing ->
            JsonObject().apply {
                addProperty("batchId", batchId)
                addProperty("batchName", batchName)
                addProperty("day", day.dayNumber)
                addProperty("dayName", day.dayString)
                addProperty("start", timing.dayStartTime)
                addProperty("end", timing.dayEndTime)
                addProperty("subjectId", selectedSubject?.id)
                addProperty("subjectName", selectedSubject?.name)
                addProperty("facultyId", selectedFaculty?.id)
                addProperty("facultyName", selectedFaculty?.name)
            }
        } }
        getView().showLoading()
        // concatMap sends the timings one at a time and in order, and toList completes only after
        // all of them. An error stops the rest; the requests already sent are not undone here.
        compositeDisposable.add(Observable.fromIterable(timings).concatMap { dataManager.createTiming(token, it) }.toList()
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                getView().onClassCreated()
            }, {
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                handleApiError(it as? RetrofitException, null, "API_CREATE_TIMINGS")
            }))
    }
}
