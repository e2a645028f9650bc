/*
 * Builds the network calls for a new or changed faculty as one Observable of NameId. save runs
 * that Observable off the main thread, shows loading around it and reports the result or the error
 * to the view. With a batch code the chain runs in sequence: the batch is looked up, the tutor is
 * created, then a faculty record joins the two ids. Replies that arrive after the view is detached
 * are dropped.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A faculty (co-owner) of a batch: a new one becomes a tutor of the institute (premium type "faculty") and a
 * faculty of the batch of that code (no code: the tutor only); an existing one gets its name and mobile changed.
 */
class CownerDetailsPresenter<V : CownerDetailsPresenter.CownerView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                                        compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    interface CownerView : BaseView {
        fun onCownerSaved(faculty: NameId)
    }

    fun addCowner(batchCode: String?, name: String, mobile: String) {
        val token = dataManager.accessToken
        val tutor = JsonObject().apply {
            addProperty("name", name)
            addProperty("mobile", mobile)
            addProperty("premiumType", "faculty")
        }
        // With no code only the tutor is created, and the NameId pairs the typed name with the new
        // tutor's id.
        if (batchCode == null) return save(dataManager.createTutor(token, tutor).map { NameId(name, it.data.get("id").asInt) })
        save(dataManager.getBatchByCode(token, batchCode).flatMap { batch ->
            val batchId = batch.data[0].batchId
            // The pair carries the batch id past the tutor call into the next map, which builds
            // the faculty body from both ids.
            dataManager.createTutor(token, tutor).map { created -> batchId to created }
        }.map { (batchId, created) ->
            JsonObject().apply {
                addProperty("batchId", batchId)
                addProperty("tutorId", created.data.get("id").asInt)
                addProperty("name", name)
                addProperty("mobile", mobile)
            }
        }.flatMap { dataManager.addFaculty(token, it) }.map { NameId(it.data.name, it.data.id) })
    }

    fun updateCowner(facultyId: Int, name: String, mobile: String) {
        val body = JsonObject().apply {
            addProperty("name", name)
            addProperty("mobile", mobile)
        }
        // The returned NameId is read from the server's reply, not from the typed values.
        save(dataManager.updateFaculty(dataManager.accessToken, facultyId, body).map { NameId(it.data.name, it.data.id) })
    }

    private fun save(call: Observable<NameId>) {
        getView().showLoading()
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            // Both branches check the view first, since the call can finish after the activity
            // detached it in onDestroy.
            if (!isViewAttached) return@subscribe
            getView().hideLoading()
            getView().onCownerSaved(it)
        }, {
            if (!isViewAttached) return@subscribe
            getView().hideLoading()
            // Errors other than RetrofitException reach handleApiError as null.
            handleApiError(it as? RetrofitException, null, "API_SAVE_FACULTY")
        }))
    }
}
