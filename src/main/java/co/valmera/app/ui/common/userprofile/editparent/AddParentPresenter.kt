/*
 * Saves a parent from the form. addParent creates the record and then links it to the student,
 * while editParent updates an existing record. Both hand their call to save for threading, the
 * saved callback and error handling.
 */
package co.valmera.app.ui.common.userprofile.editparent

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** A student's parent: a new "parents" record linked to the student (their parentId), or the parent's record edited. */
class AddParentPresenter<V : AddParentMvpView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun addParent(name: String, mobile: String, studentId: Int) {
        val token = dataManager.accessToken
        val parent = JsonObject().apply {
            addProperty("name", name)
            addProperty("mobile", mobile)
            // If the view has detached, countryCode is sent as JSON null; editParent never sends
            // it.
            addProperty("countryCode", view?.getCountryCode())
        }
        // The student is updated only after the parent exists, with the new record's id copied
        // as-is into parentId. A failure of either call goes to save's error handler, and a failed
        // link still leaves the created parent in place.
        save(dataManager.createParent(token, parent).flatMap { created ->
            dataManager.updateStudent(token, studentId, JsonObject().apply { add("parentId", created.data.get("id")) })
        })
    }

    fun editParent(name: String, mobile: String, parentId: Int, userType: Int) {
        val parent = JsonObject().apply {
            addProperty("name", name)
            addProperty("mobile", mobile)
        }
        save(dataManager.updateParent(dataManager.accessToken, parentId, parent))
    }

    /**
     * Results are dropped when the view has detached; an error that is not a RetrofitException
     * reaches handleApiError as null.
     */
    private fun save(call: Observable<*>) {
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached) view.onParentSaved() },
                { if (isViewAttached) handleApiError(it as? RetrofitException, null, "API_SAVE_PARENT") }))
    }
}
