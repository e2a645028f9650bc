/*
 * Downloads payment receipts off the main thread and reports their progress as notifications. Each
 * onStartCommand passes the intent's "param_bundle" bundle and the start id to a new
 * ReceiptDownloadTask on the thread pool. The task calls back getDownloadFile to get the target
 * file, onDownloadUpdate to post notifications keyed by request id, and onDownloadFinished to stop
 * that start. On Android 8.0 and later, the default channel is created before any download begins,
 * because the notifications are posted to it.
 */
package co.valmera.app.ui.tutor.feemanagement.downloadreceipt;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import co.valmera.gca.R;

import java.io.File;

import co.valmera.app.ui.payments.receipt.download.ReceiptDownloadTask;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.FileUtils;

public class DownloadPaymentReceiptService extends Service implements ReceiptDownloadTask.DownloadProgressListener {

    @Override
    public void onDownloadUpdate(int status, int requestId, File file, long size, long complete) {
        // Builds one notification for the given status and posts it under requestId, so each
        // update replaces the previous notification for that request. Any exception is printed and
        // the update is dropped.
        try {
            String title = "Payments";
            String message;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(DownloadPaymentReceiptService.this, "co.valmera.gca.notifications_default");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // status 1: in progress, 2: finished, 3: failed
            if (status == 1) {
                if (file != null) {
                    message = getString(R.string.txt_downloading) + " \"" + file.getName() + "\"";
                } else {
                    message = getString(R.string.txt_downloading);
                }
                bigTextStyle.bigText(message);
                // A value of -1 in either size or complete means the progress is unknown and shows
                // an indeterminate bar. For example, size 2000 with complete 500 shows a bar one
                // quarter full.
                if (size != -1 && complete != -1) {
                    mBuilder.setProgress((int) size, (int) complete, false);
                } else {
                    mBuilder.setProgress(0, 0, true);
                }
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                // The notification stays after a tap while the download runs; finished and failed
                // notifications auto-cancel.
                mBuilder.setAutoCancel(false);
            } else if (status == 2) {
                if (file != null) {
                    message = getString(R.string.txt_downloaded) + " \"" + file.getName() + "\"";
                } else {
                    message = getString(R.string.txt_downloaded);
                }
                bigTextStyle.bigText(message);
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                mBuilder.setAutoCancel(true);
                if (file != null) {
                    // Tapping opens the file only when FileUtils returns an intent. The current
                    // time cast to int serves as the request code, giving each PendingIntent its
                    // own code.
                    Intent openFileIntent = FileUtils.getOpenFileIntent(this, file);
                    if (openFileIntent != null) {
                        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), openFileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pIntent);
                    }
                }
            } else if (status == 3) {
                if (file != null) {
                    message = getString(R.string.txt_downloading_error) + " \"" + file.getName() + "\"";
                } else {
                    message = getString(R.string.txt_downloading_error);
                }
                bigTextStyle.bigText(message);
                mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                mBuilder.setAutoCancel(true);
            }

            mBuilder.setColor(ContextCompat.getColor(DownloadPaymentReceiptService.this, R.color.colorPrimary));
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setWhen(0L);
            mBuilder.setContentTitle(title);
            mBuilder.setStyle(bigTextStyle);
            notificationManager.notify(requestId, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultNotificationChannel();
        }

        // After a sticky restart the system can deliver a null intent. There is nothing to
        // download then, so this start is stopped.
        if (intent == null) {
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }

        // The start id travels in arg1 so it can come back through onDownloadFinished.
        // stopSelf(startId) ends the service only if no later start has arrived, so overlapping
        // downloads keep it running.
        Message msg = new Message();
        msg.arg1 = startId;
        msg.setData(intent.getBundleExtra("param_bundle"));

        ReceiptDownloadTask task = new ReceiptDownloadTask();
        task.setListener(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
        // START_STICKY asks the system to recreate the service if it is killed, which is where the
        // null intent handled above comes from.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public File getDownloadFile(String fileName) {
        return DownloadManager.ReceiptFileStorage.getFile(this, fileName);
    }

    @Override
    public void onDownloadFinished(int startId) {
        stopSelf(startId);
    }

    /**
     * The channel id matches the one given to NotificationCompat.Builder in onDownloadUpdate.
     * Creating a channel that already exists leaves the user's settings for it unchanged, so
     * calling this on every start is allowed.
     */
    @TargetApi(26)
    public final void createDefaultNotificationChannel() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel chan = new NotificationChannel("co.valmera.gca.notifications_default", "Default", NotificationManager.IMPORTANCE_HIGH);
        chan.enableLights(true);
        chan.setLightColor(Color.BLUE);
        chan.enableVibration(true);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // The sound is a raw resource addressed by its numeric id under this app's package.
        chan.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755021"), audioAttributes);
        // Vibrates for 100 ms with no initial delay.
        chan.setVibrationPattern(new long[]{0, 100});

        notificationManager.createNotificationChannel(chan);
    }

}
