/*
 * Sends the delete request for a tutor notification, with the stored access token, on the io
 * scheduler and reports back on the ui scheduler: success calls onNotificationDeleted and failure
 * calls showDeleteError.
 */
package co.valmera.app.ui.common.notifications.details;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Deletes a tutor's sent or scheduled notification. */
public class NotificationPresenter<V extends NotificationDetailView> extends BasePresenter<V> {
    @Inject
    public NotificationPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void deleteNotification(int notificationId) {
        // The request joins the presenter's composite disposable, so disposing it drops a pending
        // delete's callbacks.
        getCompositeDisposable().add(getDataManager().deleteTutorNotification(getDataManager().getAccessToken(), notificationId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().onNotificationDeleted();
                }, e -> {
                    // The error is logged even when no view is attached; only the screen callbacks
                    // depend on the view.
                    ErrorLogger.logException(e);
                    if (isViewAttached()) getView().showDeleteError();
                }));
    }
}
