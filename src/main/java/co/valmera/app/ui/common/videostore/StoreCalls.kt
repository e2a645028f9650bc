/*
 * Shared helpers for the store presenters: running a server call with error handling, the current
 * time in the server's format, and the session token.
 */
package co.valmera.app.ui.common.videostore

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.ErrorLogger
import io.reactivex.Observable

/**
 * Runs a server call of a store screen's presenter: the reply reaches [onDone] on the main thread while the
 * view is attached; a failure reaches [onError], or else the presenter's error handling (the view's message).
 */
fun <T> BasePresenter<*>.call(call: Observable<T>, api: String, onError: ((Throwable) -> Unit)? = null, onDone: (T) -> Unit) {
    // The call is added to the presenter's disposables, so disposing them cancels it; work runs on
    // the io scheduler and results arrive on the ui one.
    compositeDisposable.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
        .subscribe({ if (isViewAttached) onDone(it) }, { e ->
            ErrorLogger.logException(e)
            // onError returns Unit, so the elvis branch runs only when no onError was given; a
            // failure that is not a RetrofitException reaches handleApiError as null.
            if (isViewAttached) onError?.invoke(e) ?: handleApiError(e as? RetrofitException, null, api)
        }))
}

/** Now, as the server writes dates (R.string.date_format_Z_gmt, UTC). */
fun serverNow(): String = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
    .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())

/** The session's token for the server. */
val BasePresenter<*>.token: String? get() = dataManager.accessToken
