/*
 * Fetches the full recipients model off the main thread and hands it, with the requested type, to
 * the view on the ui scheduler; errors go to handleApiError under "API_RECIPIENTS". Nothing
 * reaches a detached view.
 */
package co.valmera.app.ui.common.notifications.create.recipients.details

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.notifications.create.recipients.NotificationRecipientsPresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Loads the recipients of one type ("batch" or "course") for the screen that lists them all. */
class RecipientDetailsPresenter<V : RecipientDetailsView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun setRecipientType(type: String) {
        // Each call starts a new request. The type is not sent; it is only passed through to the
        // view. A non-Retrofit error arrives at handleApiError as null.
        compositeDisposable.add(NotificationRecipientsPresenter.recipients(dataManager)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ model -> if (isViewAttached) view.showRecipients(model, type) },
                { e -> if (isViewAttached) handleApiError(e as? RetrofitException, null, "API_RECIPIENTS") }))
    }
}
