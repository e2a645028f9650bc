/*
 * Runs the last API request of an attachment upload without any screen. Each public method copies
 * the request and passes the resulting call to store, which reports back through the listener
 * registered with onAttach. onAttach must come first, or results are dropped. After onDetach the
 * CompositeDisposable is disposed, so RxJava disposes any call that store adds later straight
 * away.
 */
package co.valmera.app.ui.common.upload;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ItemResponse;
import co.valmera.app.ui.common.notifications.create.NotificationPresenter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The API calls of AttachmentUploadService, once its files are up: each stores the request (a homework, a
 * study-material folder, a notification), then shows the result in the upload's notification, broadcasts the call's
 * tag (the open lists reload) and stops that start of the service.
 */
public class AttachmentPresenter {
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    /**
     * Null before onAttach and after onDetach; store's callbacks then only log errors.
     */
    private AttachmentUploadTask.UploadListener listener;

    @Inject
    public AttachmentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    public void onAttach(AttachmentUploadTask.UploadListener listener) {
        this.listener = listener;
    }

    public void onDetach() {
        // Disposing cancels every pending request, and a disposed container stays disposed.
        compositeDisposable.dispose();
        listener = null;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    private String token() {
        return dataManager.getAccessToken();
    }

    /**
     * Makes a deep copy by reparsing the request, so edits such as those in withImage never change
     * the caller's JsonObject.
     */
    private static JsonObject json(JsonObject request) {
        return JsonParser.parseString(request.toString()).getAsJsonObject();
    }

    /** The homework named by the request's "homeworkId" is updated. */
    public void updateHomework(int dispatchFlag, JsonObject request, String type, String url) {
        JsonObject body = json(request);
        // getAsInt fails here, before any request is sent, if the request has no homeworkId; the
        // whole copied request is also sent as the body.
        store(dispatchFlag, type, "Homework updated", dataManager.updateHomework(token(), body.get("homeworkId").getAsInt(), body));
    }

    public void createTutorHomework(int dispatchFlag, JsonObject request, String type, String url) {
        store(dispatchFlag, type, "Homework added", dataManager.createHomework(token(), json(request)));
    }

    public void createFreeResourceFolder(int dispatchFlag, JsonObject request, String type, String url) {
        store(dispatchFlag, type, "Folder added", dataManager.createFolder(token(), json(request)));
    }

    public void createNotification(int dispatchFlag, JsonObject request, String type, String url) {
        // NotificationPresenter.toRecord builds the record from the JSON string, with true for a
        // new notification and false in editNotification.
        store(dispatchFlag, type, "Notification sent",
                dataManager.createTutorNotification(token(), NotificationPresenter.toRecord(dataManager, withImage(request, url), true)));
    }

    public void editNotification(int dispatchFlag, JsonObject request, String type, String url, int notificationId) {
        store(dispatchFlag, type, "Notification updated", dataManager.editTutorNotification(token(), notificationId,
                NotificationPresenter.toRecord(dataManager, withImage(request, url), false)));
    }

    /** The request with the uploaded picture as the notification's image. */
    private static String withImage(JsonObject request, String url) {
        JsonObject body = json(request);
        // A null or empty url leaves any imageUrl already in the request unchanged.
        if (!TextUtils.isEmpty(url)) body.addProperty("imageUrl", url);
        // The attachments array is always dropped, so the picture reaches the notification only as
        // imageUrl.
        body.remove("attachments");
        return body.toString();
    }

    /**
     * dispatchFlag is the service's start id, which serves as both the notification id and the id
     * of the start to stop. type is the action of the broadcast sent on success, and done is the
     * title of the success notification.
     */
    private void store(int dispatchFlag, String type, String done, Observable<ItemResponse<JsonObject>> call) {
        compositeDisposable.add(call
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (listener == null) return;
                    // Type 2 means done, as UploadListener defines it.
                    listener.showNotification(2, dispatchFlag, done, "Done");
                    LocalBroadcastManager.getInstance(listener.getServiceContext()).sendBroadcast(new Intent(type));
                    // The start is stopped after the notification and broadcast, and the error
                    // path stops it too.
                    listener.onStopService(dispatchFlag);
                }, e -> {
                    // Errors are logged even when no listener is attached.
                    ErrorLogger.logException(e);
                    if (listener == null) return;
                    listener.showNotification(3, dispatchFlag, "Upload failed", "Please try again");
                    listener.onStopService(dispatchFlag);
                }));
    }
}
