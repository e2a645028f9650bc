/*
 * Runs attachment uploads in the background. Each start command injects a presenter, attaches the
 * service to it, and runs an AttachmentUploadTask on the thread pool with the PARAM_BUNDLE bundle
 * and the start id. The task calls back through UploadListener to scan files, post notifications
 * on the silent channel, dispatch the follow-up API call chosen by type, and stop the service with
 * its own start id. The presenter is detached in onDestroy.
 */
package co.valmera.app.ui.common.attachment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import co.valmera.app.ValmeraApplication;
import co.valmera.gca.R;

import java.io.File;

import javax.inject.Inject;

import co.valmera.app.di.component.DaggerServiceComponent;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.common.upload.AttachmentPresenter;
import co.valmera.app.ui.common.upload.AttachmentUploadTask;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;

public class AttachmentUploadService extends Service implements AttachmentUploadTask.UploadListener {

    @Inject
    public AttachmentPresenter attachmentPresenter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Null when the service is destroyed before any start command injected a presenter.
        if (attachmentPresenter != null) {
            attachmentPresenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; that start id is stopped without doing work.
        if (intent == null) {
            stopSelf(startId);
            return START_STICKY;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel must exist on Android O and later before notify; creating it again with
            // the same id does not add a second channel.
            createSilentNotificationChannel();
        }
        // Injection runs on every command, so each start replaces the presenter and attaches it
        // again.
        setupInjection();
        attachmentPresenter.onAttach(this);

        Message msg = new Message();
        // arg1 carries the start id so the task's onStopService stops only this start;
        // stopSelf(id) has no effect while a newer start is pending.
        msg.arg1 = startId;

        msg.setData(intent.getBundleExtra("PARAM_BUNDLE"));

        AttachmentUploadTask task = new AttachmentUploadTask(attachmentPresenter.getDataManager());
        task.setUploadListener(this);
        // The thread-pool executor lets several uploads run at once instead of one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);

        return START_STICKY;
    }

    public final void setupInjection() {
        DaggerServiceComponent.Builder builder = DaggerServiceComponent.builder();
        builder.activityModule(new ActivityModule(this));
        builder.appComponent(((ValmeraApplication) getApplication()).getAppComponent());
        builder.build().inject(this);
    }

    @Override
    public Context getServiceContext() {
        return AttachmentUploadService.this;
    }

    @Override
    public void onStopService(int serviceId) {
        stopSelf(serviceId);
    }

    @Override
    public void showNotification(int type, int notificationId, String title, String contentText) {

        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int mNotifyId = notificationId;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AttachmentUploadService.this, "notifications_silent");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            if (type == 1) {
                bigTextStyle.bigText(contentText);
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
                mBuilder.setProgress(0, 0, true);
                mBuilder.setAutoCancel(false);
            } else if (type == 2) {
                bigTextStyle.bigText(contentText);
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                mBuilder.setAutoCancel(true);
            } else if (type == 3) {
                bigTextStyle.bigText(contentText);
                mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                mBuilder.setAutoCancel(true);
            }

            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setWhen(0L);
            mBuilder.setContentTitle(title);
            mBuilder.setStyle(bigTextStyle);
            mNotificationManager.notify(mNotifyId, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * High importance without sound or vibration, so uploads show prominently but silently.
     */
    public final void createSilentNotificationChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel("notifications_silent", "Silent", importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(false);
        mChannel.setSound(null, null);
        mChannel.setVibrationPattern(new long[]{0, 100});
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public File scanFile(File src) {
        ErrorLogger.processFile(this, src);
        return src;
    }

    @Override
    public void dispatchApiRequest(int dispatchFlag, JsonObject gradingMap, String type, String url, int
            flrId) {
        // Routes the finished upload to the matching presenter call; unknown types are ignored,
        // and flrId is used only by the edit-notification case.
        switch (type) {
            case "API_UPDATE_HW":
                attachmentPresenter.updateHomework(dispatchFlag, gradingMap, type, url);
                break;
            case "API_CREATE_TUTOR_HW":
                attachmentPresenter.createTutorHomework(dispatchFlag, gradingMap, type, url);
                break;
            case "API_CREATE_FREE_RES_FOLDER":
                attachmentPresenter.createFreeResourceFolder(dispatchFlag, gradingMap, type, url);
                break;
            case "API_CREATE_NEW_NOTIFICATION":
                attachmentPresenter.createNotification(dispatchFlag, gradingMap, type, url);
                break;
            case "API_CREATE_EDIT_NEW_NOTIFICATION":
                attachmentPresenter.editNotification(dispatchFlag, gradingMap, type, url, flrId);
                break;
        }
    }

    public void notifyHomeworkUpdate() {
        // Analytics is initialized with this service before each event is tracked.
        AnalyticsManager.getInstance().initialize(this);
        Analytics.trackEvent("Homework Update");
    }

    public void notifyFolderAdded(boolean subFolder) {
        AnalyticsManager.getInstance().initialize(this);
        Analytics.trackEvent("Free Resource Folder Add");
        // A subfolder is recorded both as a tracked event and as a logged event.
        if (subFolder) {
            Analytics.trackEvent("Subfolder study material added");
            Analytics.logEvent(this, "Subfolder study material added");
        }
    }

    public void injectSelf() {
        // Only initializes analytics with this service.
        AnalyticsManager.getInstance().initialize(this);
    }
}
