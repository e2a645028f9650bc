/*
 * ViewModel that posts a meeting link, with the stored tutor id and access token, to the server.
 * The request runs on the io scheduler and its result is published on the ui scheduler into one of
 * two LiveData: the response on success, the error text on failure. Screens observe the getters,
 * which expose the mutable fields read-only.
 */
package co.valmera.app.ui.common.zoom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/** Saves the tutor's Zoom meeting link on the server: the reply, or the error's message. */
class ZoomViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {
    private val saveLinkResponse = MutableLiveData<BaseResponseModel>()
    private val errorMessage = MutableLiveData<String>()

    fun getSaveLinkResponse(): LiveData<BaseResponseModel> = saveLinkResponse

    fun getErrorMessage(): LiveData<String> = errorMessage

    fun saveZoomLink(link: String) {
        val body = JsonObject()
        body.addProperty("link", link)
        body.addProperty("tutorId", dataManager.tutorId)
        compositeDisposable.add(dataManager.saveZoomLink(dataManager.accessToken, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ saveLinkResponse.value = it }, { errorMessage.value = it.message ?: "Could not save the link" }))
    }

    override fun onCleared() {
        compositeDisposable.clear()
    }
}
