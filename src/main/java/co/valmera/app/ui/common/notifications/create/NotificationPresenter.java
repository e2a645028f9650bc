/*
 * Sends a tutor's notification to the server and reports back to the screen. Both create and edit
 * turn the screen's JSON into a record with toRecord. send then runs the request off the main
 * thread with the access token, shows loading and closes the screen on success, and hands errors
 * to BasePresenter's handleApiError. toRecord is static so the upload path can build the same
 * record without a presenter.
 */
package co.valmera.app.ui.common.notifications.create;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ItemResponse;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import rebus.permissionutils.PermissionEnum;

/**
 * Creates and edits a tutor's push notification (the screen's request as JSON). Library images send it from here;
 * a picked image goes through AttachmentUploadService, which stores it the same way ({@link #toRecord}).
 */
public class NotificationPresenter<V extends NotificationView> extends BasePresenter<V> {
    /** A date as the create screen sends it (R.string.valmera_date_format), in UTC. */
    static final String REQUEST_DATE = "yyyy-MM-dd HH:mm:ss";
    /** A date as notifications keep it: the server's format, R.string.date_format_Z_gmt. */
    public static String storedDate() {
        // Read from the app context on each call rather than held in a constant.
        return ValmeraApplication.getAppContext().getString(R.string.date_format_Z_gmt);
    }

    @Inject
    public NotificationPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public PermissionEnum[] buildPermissionRequests(String... permissions) {
        return ErrorLogger.getLogTrees(permissions);
    }

    public UserBaseModel getCurrentUser() {
        return getUserModel();
    }

    /** Whether the chosen schedule time has already passed. */
    public boolean isBeforeCurrentTime(Calendar calendar) {
        // Compared against the clock at call time; a time equal to now does not count as passed.
        return calendar.before(Calendar.getInstance());
    }

    public void createNotification(String json) {
        // A new notification gets the tutor fields and createdAt, while an edit does not.
        send(getDataManager().createTutorNotification(getDataManager().getAccessToken(), toRecord(getDataManager(), json, true)));
    }

    public void editNotification(String json, int notificationId) {
        send(getDataManager().editTutorNotification(getDataManager().getAccessToken(), notificationId, toRecord(getDataManager(), json, false)));
    }

    private void send(Observable<ItemResponse<JsonObject>> request) {
        // Loading is shown only when a view is attached, and both callbacks likewise do nothing
        // once the view is gone.
        if (isViewAttached()) getView().showLoading();
        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().closeScreen();
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Errors that are not a RetrofitException reach handleApiError as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_NOTIFICATION");
                }));
    }

    /**
     * The notification as it is kept: the request, its schedule time (sent in UTC) kept as a stored date, the date it
     * goes out (notificationDate: the schedule time, or now), and for a new one its tutor and creation date.
     */
    public static JsonObject toRecord(DataManager dataManager, String json, boolean isNew) {
        // The JSON must be an object; Gson throws on malformed text or on another JSON type.
        JsonObject record = JsonParser.parseString(json).getAsJsonObject();
        // The current time in the stored format, used as createdAt and as the fallback
        // notificationDate.
        String now = DateUtils2.formatServerDate(new Date(), storedDate());
        JsonElement scheduled = record.get("scheduledAt");
        // An absent or JSON-null scheduledAt counts as empty.
        String scheduledAt = scheduled == null || scheduled.isJsonNull() ? "" : scheduled.getAsString();
        if (!TextUtils.isEmpty(scheduledAt)) {
            Date date = DateUtils2.parseDate(scheduledAt, REQUEST_DATE);
            // A time that does not parse with REQUEST_DATE is written back unchanged.
            if (date != null) scheduledAt = DateUtils2.formatServerDate(date, storedDate());
            record.addProperty("scheduledAt", scheduledAt);
        }
        // With no schedule time notificationDate is now; otherwise it equals the rewritten
        // scheduledAt.
        record.addProperty("notificationDate", TextUtils.isEmpty(scheduledAt) ? now : scheduledAt);
        if (isNew) {
            record.addProperty("tutorId", dataManager.getTutorId());
            record.addProperty("tutorName", dataManager.getUserName());
            record.addProperty("createdAt", now);
        }
        return record;
    }
}
