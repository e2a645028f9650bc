/*
 * Fetches the notifications for one panel tab and filters them for NotificationsFragment. Received
 * notifications come from the user's endpoint and pass unfiltered. Sent and scheduled both come
 * from the tutor's endpoint and are told apart by isScheduled. The list is built on the io
 * scheduler and delivered on the ui scheduler, and only if the view is still attached.
 */
package co.valmera.app.ui.screens.notifications.list;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.notifications.create.NotificationPresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * The notifications of a panel tab, newest first: RECEIVED those kept for the user; SENT and SCHEDULED the tutor's,
 * split by whether their schedule time is still to come.
 */
public class NotificationsPresenter<V extends NotificationsView> extends BasePresenter<V> {
    @Inject
    public NotificationsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchNotifications(String type) {
        String token = getDataManager().getAccessToken();
        boolean received = NotificationsFragment.RECEIVED.equals(type);
        getCompositeDisposable().add((received ? getDataManager().getNotifications(token, getDataManager().getUserId())
                : getDataManager().getTutorNotifications(token, getDataManager().getTutorId()))
                .map(response -> {
                    ArrayList<JsonObject> list = new ArrayList<>();
                    for (JsonObject notification : response.getData()) {
                        // For the tutor tabs, a notification is kept when its scheduled state
                        // matches the tab: a future scheduledAt goes to SCHEDULED, anything else
                        // (none, empty, past or unparseable) goes to SENT.
                        if (received || isScheduled(notification) == NotificationsFragment.SCHEDULED.equals(type)) list.add(notification);
                    }
                    return list;
                })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (isViewAttached()) getView().showNotifications(list);
                }, e -> {
                    // Errors that are not a RetrofitException reach handleApiError as null; when
                    // no view is attached, errors are dropped.
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_NOTIFICATIONS");
                }));
    }

    /** Whether the notification waits for its schedule time. */
    static boolean isScheduled(JsonObject notification) {
        JsonElement scheduledAt = notification.get("scheduledAt");
        // A missing, JSON null or empty scheduledAt counts as not scheduled.
        if (scheduledAt == null || scheduledAt.isJsonNull() || scheduledAt.getAsString().isEmpty()) return false;
        Date time = DateUtils2.parseDate(scheduledAt.getAsString(), NotificationPresenter.storedDate());
        // The same stored format as NotificationPresenter's is used; a null parse counts as not
        // scheduled, and so does a time equal to now, since it is not after now.
        return time != null && time.after(new Date());
    }
}
