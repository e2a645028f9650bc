/*
 * Runs announcement sends as a started service. Each start request hands its bundle to a
 * SendNoticeTask on the shared thread pool, with this service as the task's listener. The task
 * calls back into the send methods here, which forward to the injected presenter, and into
 * showSendNotification to post progress, done or error notifications keyed by start id. A counter
 * of running sends goes up per start and down in onSendFinished, and it decides when the service
 * stops. On API 26 and up the notification channel is created on every start, before any
 * notification is posted.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.sendservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.gca.R;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.di.component.ServiceComponent;
import co.valmera.app.ui.tutor.batch.announcement.send.SendNoticePresenter;
import co.valmera.app.ui.tutor.batch.announcement.send.SendNoticeTask;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;

public class SendNewNoticeService extends Service implements SendNoticeTask.Listener {

    /**
     * Injected in initDependencies, so it stays null until the first start request that has a
     * non-null intent; this is why onDestroy checks it.
     */
    @Inject
    public SendNoticePresenter presenter;

    /**
     * Number of start requests whose send has not yet reported finishing; raised in
     * onStartCommand, lowered in onSendFinished, and clamped so it is never left below zero.
     */
    private int runningSends;
    /**
     * Most recent start id, kept so stopSelf(int) stops the service only if no later start request
     * has arrived since.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void showSendNotification(boolean zip, int type, int startId, ArrayList<BatchBaseModel> batchArray, ArrayList<String> studentArray, ArrayList<String> groupArray, ArrayList<String> attachmentPath, String description, JsonArray calendar) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "co.valmera.gca.notifications_default");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            // Type 1 builds an in-progress notification with an indeterminate bar that is not
            // dismissed by tapping. Type 2 builds a finished notification and type 3 an error,
            // both dismissed on tap. Any other type still posts with the shared title and colour,
            // but no icon or text is set.
            if (type == 1) {
                if (zip) {
                    // Progress is the calendar array's size plus one, out of the combined group,
                    // student and attachment counts; for example 2 calendar entries with 1 group,
                    // 2 students and 3 attachment paths show "3/6".
                    String progress = String.valueOf(calendar.size() + 1);
                    String total = String.valueOf(groupArray.size() + studentArray.size() + attachmentPath.size());
                    bigTextStyle.bigText(getString(R.string.txt_uploading) + " " + progress + "/" + total + " - '" + description + "'");
                } else {
                    bigTextStyle.bigText("Sending announcement - '" + description + "'");
                }
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
                mBuilder.setProgress(0, 0, true);
                mBuilder.setAutoCancel(false);
            } else if (type == 2) {
                bigTextStyle.bigText(getString(R.string.txt_uploaded) + " - '" + description + "'");
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                mBuilder.setAutoCancel(true);

            } else if (type == 3) {
                bigTextStyle.bigText(getString(R.string.txt_uploading_error) + " - '" + description + "'");
                mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                mBuilder.setAutoCancel(true);
            }
            // These settings apply to every type; on API 26 and up the channel's importance takes
            // the place of PRIORITY_MAX.
            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setWhen(0L);
            mBuilder.setContentTitle("Announcements");
            mBuilder.setStyle(bigTextStyle);
            // Using the start id as the notification id lets later calls for the same send replace
            // its notification instead of adding a new one.
            mNotificationManager.notify(startId, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a service-scoped component from the application's app component and injects the
     * presenter field; this requires the Application to be a ValmeraApplication.
     */
    public final void initDependencies() {

        ServiceComponent.ComponentBuilder componentBuilder = ServiceComponent.builder();
        componentBuilder.module(new ActivityModule(this));
        componentBuilder.appComponent(((ValmeraApplication) getApplication()).getAppComponent());
        componentBuilder.build().inject(this);


    }

    @Override
    public void onDestroy() {
        // Releases the presenter's reference to this view; the null guard covers a service that
        // never received a usable start request.
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before showSendNotification posts to it on API 26 and up;
        // creating a channel whose id already exists does not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // The system delivers a null intent when it restarts this sticky service after killing it;
        // with no bundle there is nothing to send, so that start is dropped and not redelivered.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        initDependencies();
        presenter.setView(this);

        // The start id rides in arg1 and the caller's "param_bundle" extra becomes the message
        // data that the task reads off the main thread.
        Message msg = new Message();
        msg.arg1 = startId;
        // The count goes up before the task starts, so every later onSendFinished call has a
        // matching increment.
        runningSends++;
        lastStartId = startId;
        msg.setData(intent.getBundleExtra("param_bundle"));
        SendNoticeTask sendNoticeTask = new SendNoticeTask(presenter.getApiService());
        sendNoticeTask.setListener(this);
        // THREAD_POOL_EXECUTOR lets sends from several start requests run in parallel instead of
        // queueing on AsyncTask's serial executor.
        sendNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);

        // Sticky, so the system restarts the service if it is killed while sends are pending; that
        // restart arrives with the null intent handled above.
        return START_STICKY;
    }

    public void trackMultiAnnouncementAdd(boolean isNonSms_announcement) {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Multi Announcement Add");

        // The extra pair of events is logged only when the flag is false.
        if (!isNonSms_announcement) {
            Analytics.logEvent("Multi Announcement add non sms");
            Analytics.logContextEvent(this, "Multi Announcement add non sms");
        }
    }

    @Override
    public void onSendFinished(int startId) {
        // The service stops only when no send from any start request is still running.
        runningSends--;
        // Example: starts with ids 4 and 5 give a count of 2. The first finish drops it to 1 and
        // nothing stops; the second drops it to 0 and stopSelf(5) runs. Resetting to zero keeps an
        // extra finish call from leaving the count negative.
        if (runningSends <= 0) {
            runningSends = 0;
            stopSelf(lastStartId);
        }
    }

    @Override
    public void sendNoticeToBatches(int tutorId, int instituteId, ArrayList<String> studentArray, ArrayList<String> groupArray, ArrayList<String> attachmentPath, String description, JsonArray calendar, boolean isNonSmsAnnouncement) {
        // Each of these listener methods passes the task's arguments to the presenter method of
        // the same name, unchanged and in the same order.
        presenter.sendNoticeToBatches(tutorId, instituteId, studentArray, groupArray, attachmentPath, description, calendar, isNonSmsAnnouncement);
    }

    @Override
    public void sendNoticeToCourse(int courseId, String code, ArrayList<String> studentArray, ArrayList<String> groupArray, ArrayList<String> attachmentPath, String description, JsonArray calendar, boolean isNonSmsAnnouncement) {
        presenter.sendNoticeToCourse(courseId,code,studentArray,groupArray,attachmentPath,description,calendar,isNonSmsAnnouncement);
    }

    @Override
    public void sendNoticeToBatchModels(int tutorId, ArrayList<BatchBaseModel> batchArray, ArrayList<String> studentArray, ArrayList<String> groupArray, ArrayList<String> attachmentPath, String description, JsonArray calendar, boolean isNonSmsAnnouncement) {
        presenter.sendNoticeToBatchModels(tutorId, batchArray, studentArray, groupArray, attachmentPath, description, calendar, isNonSmsAnnouncement);
    }

    @Override
    public void sendNoticeWithAttachments(int courseId, String description, ArrayList<String> studentArray, ArrayList<String> groupArray, ArrayList<String> attachmentPath, ArrayList<Attachment> imageAttachmentsList, String calendar, JsonArray tutorId, boolean isNonSmsAnnouncement, int startId) {
        presenter.sendNoticeWithAttachments(courseId,description,studentArray,groupArray,attachmentPath,imageAttachmentsList,calendar,tutorId,isNonSmsAnnouncement,startId);
    }

    @Override
    public File prepareAttachmentFile(File file) {
        // Logs the file through ErrorLogger and hands back the same File object.
        ErrorLogger.logFile(this, file);
        return file;
    }

    /**
     * Counterpart of trackMultiAnnouncementAdd for a single announcement, with the same rule for
     * the extra non-sms events.
     */
    public void trackAnnouncementAdd(boolean isNonSmsAnnouncement) {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Announcement Add");

        if (!isNonSmsAnnouncement) {
            Analytics.logEvent("Announcement add non sms");
            Analytics.logContextEvent(this, "Announcement add non sms");
        }

    }

    @TargetApi(26)
    public final void createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Must match the channel id passed to NotificationCompat.Builder in showSendNotification,
        // so notifications posted on API 26 and up land in this channel.
        String id = "co.valmera.gca.notifications_default";
        String name = "Default";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);

        //custom SOUND
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        mChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755021"), audioAttributes);
        // Vibrates once for 100 ms, starting immediately.
        mChannel.setVibrationPattern(new long[]{0, 100});

        notificationManager.createNotificationChannel(mChannel);
    }

}
