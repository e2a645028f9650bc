/*
 * Holds the LiveData that a peer-challenge screen observes: a test link built from the fetched
 * test record, and a close signal. The close signal is raised when either the test fetch or the
 * token refresh fails. Token refresh writes the new token and expiry straight into DataManager, so
 * later requests use them. All subscriptions share the injected CompositeDisposable, which is
 * cleared when the ViewModel is.
 */
package co.valmera.app.ui.student.peerchallenge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * The peer-challenge page's requests: the link of a test the student attempts (from the test record), a fresh session
 * token (the screen closes when the session cannot be renewed), and whether a challenge link may open (a student's).
 */
class PeerChallengeViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {
    private val testLink = MutableLiveData<TestLinkModel>()
    /**
     * Only ever set to true, and only when a request fails.
     */
    private val closeScreen = MutableLiveData<Boolean>()

    fun testLinkLiveData(): LiveData<TestLinkModel> = testLink

    fun closeScreenLiveData(): LiveData<Boolean> = closeScreen

    fun isDeeplinkAllowed(): Boolean = dataManager.userType == Analytics.UserType2.STUDENT.value

    fun deeplinkHash(): String = dataManager.getHash()

    fun attemptTest(batchTestId: Int) {
        compositeDisposable.add(dataManager.getTest(dataManager.accessToken, batchTestId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The record is copied first, so adding testId does not change the response
                // object.
                val link = it.data.deepCopy()
                // Copies the record's id under the key testId as well, before Gson maps the
                // object.
                link.add("testId", it.data.get("id"))
                testLink.value = TestLinkModel(Gson().fromJson(link, TestLinkModel.TestLink::class.java))
            }, { closeScreen.value = true }))
    }

    fun refreshAccessToken(organizationId: Int) {
        val body = JsonObject()
        body.addProperty("refreshToken", dataManager.refreshToken)
        body.addProperty("orgId", organizationId)
        compositeDisposable.add(dataManager.refreshToken(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // No LiveData is set on success; the new token is only stored for later calls.
                dataManager.accessToken = it.authToken.token
                dataManager.tokenExpiryTime = it.authToken.tokenExpiryTime
            }, { closeScreen.value = true }))
    }

    override fun onCleared() {
        // clear leaves the container usable, unlike dispose.
        compositeDisposable.clear()
    }
}
