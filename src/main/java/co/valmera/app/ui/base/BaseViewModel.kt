/*
 * Base for the app's ViewModels: it holds the data manager and schedulers, a loading flag as
 * LiveData, and session checks read from the data manager. load subscribes a call on the io
 * scheduler, observes it on the ui scheduler, and publishes loading, success or error as a
 * Resource. Every subscription goes into one CompositeDisposable, which onCleared disposes, so
 * in-flight calls stop when the ViewModel is destroyed.
 */
package co.valmera.app.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** The ViewModels' base: the session, the schedulers, and a server call run into a [Resource]. */
open class BaseViewModel(@JvmField val dataManager: DataManager, @JvmField val schedulerProvider: SchedulerProvider) : ViewModel() {
    val compositeDisposable = CompositeDisposable()
    private val loading = MutableLiveData<Boolean>()

    fun getDataManager(): DataManager = dataManager

    /**
     * LiveData.setValue must run on the main thread, so only call this from there.
     */
    fun setLoading(isLoading: Boolean) = loading.setValue(isLoading)

    fun isLoading(): LiveData<Boolean> = loading

    fun isLoggedIn(): Boolean = dataManager.getLoginMode() == Analytics.LoginMode.MODE_LOGGED_IN.type

    fun isStudent(): Boolean = dataManager.userType == Analytics.UserType2.STUDENT.value

    fun isParent(): Boolean = dataManager.userType == Analytics.UserType2.PARENT.value

    /** Runs the call on io and posts its loading, success and error states to [into]. */
    fun <T> load(call: Observable<T>, into: MutableLiveData<Resource<T>>, onSuccess: (T) -> Unit = {}) {
        // Set synchronously before subscribing, so load must also be called on the main thread.
        into.value = Resource.loading()
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onSuccess(it); into.value = Resource.success(it) }, { into.value = Resource.error(it) }))
    }

    override fun onCleared() = compositeDisposable.dispose()
}
