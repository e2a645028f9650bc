/*
 * Runs ExoPlayer media downloads as a foreground service, using the download manager and
 * notification helper held by the application object. DownloadService calls getDownloadManager for
 * the manager, getScheduler for a restart scheduler and getForegroundNotification for the ongoing
 * progress notice. The nested listener is attached to that manager and acts only when a download
 * completes or fails. It stores the outcome through the application's DownloadRecorder and posts
 * its own notification. Those notification ids count up from 2, which keeps them apart from the
 * foreground id 1.
 */
package co.valmera.app.ui.common.offline.manager;

import android.app.Notification;
import android.content.Context;

import co.valmera.app.ValmeraApplication;
import co.valmera.gca.R;

import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;

import java.util.List;

import co.valmera.app.ui.common.offline.download.DownloadRecorder;
import co.valmera.app.utils.DateUtils2;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

public class OfflineVideoDownloadService extends DownloadService {

    public OfflineVideoDownloadService() {
        // Foreground notification id, update interval in ms, channel id, channel name, no channel description
        super(1, 1000L, "offline_download_channel", R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    public DownloadManager getDownloadManager() {
        ValmeraApplication application = (ValmeraApplication) getApplication();
        DownloadManager downloadManager = application.getActionsManager();
        DownloadNotificationHelper notificationHelper = application.getDownloadNotificationHelper();
        // The listener receives the service as its context but keeps only the application context.
        // Its ids start at 2, one above the foreground id given in the constructor.
        downloadManager.addListener(new OfflineNotificationListener(this, notificationHelper, 2));
        return downloadManager;
    }

    @Override
    public PlatformScheduler getScheduler() {
        // Returns null when Util.SDK_INT is below 21, so no scheduler is used in that case.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    public Notification getForegroundNotification(List<Download> downloads) {
        // DownloadService rebuilds this at the 1000 ms interval set in the constructor while
        // downloads run. It uses the launcher icon, with no content intent and no extra message.
        return ((ValmeraApplication) getApplication()).getDownloadNotificationHelper().buildProgressNotification(this, R.mipmap.ic_launcher, null, null, downloads);
    }

    /**
     * Stays registered on the download manager, records final outcomes through DownloadRecorder,
     * and counts notification ids upward from the value it is given.
     */
    public static final class OfflineNotificationListener implements DownloadManager.Listener {

        /**
         * Holds the application context, so posted notifications do not keep a reference to the
         * service that was passed in.
         */
        public final Context appContext;
        public final DownloadNotificationHelper notifier;

        /**
         * Holds the id for the next outcome notification. It advances after each post, so every
         * completed or failed download gets its own entry instead of replacing the previous one.
         */
        public int nextNotificationId;

        /**
         * Taken from the application at construction. It may be null, in which case outcomes are
         * still notified but not recorded.
         */
        public DownloadRecorder downloadRecorder;

        public OfflineNotificationListener(Context context, DownloadNotificationHelper notificationHelper,
                                           int firstNotificationId) {
            appContext = context.getApplicationContext();
            notifier = notificationHelper;
            nextNotificationId = firstNotificationId;
            downloadRecorder = ((ValmeraApplication) context.getApplicationContext()).getUtilHelper();
        }

        // Download manager listener callbacks

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            // Only completed (3) and failed (4) downloads get a notification
            Notification notification;
            if (download.state == 3) {
                if (downloadRecorder != null) {
                    // A completed download is stored with the current time, keyed by
                    // the request id.
                    downloadRecorder.updateDownloadStatus(String.valueOf(download.request.id), download.state, DateUtils2.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), download.getPercentDownloaded());
                }
                // The request's custom data bytes are decoded as UTF-8 and shown as the
                // notification message.
                notification =
                        notifier.buildDownloadCompletedNotification(
                                appContext, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data));
            } else if (download.state == 4) {
                if (downloadRecorder != null) {
                    // A failed download is stored with "-1" in place of a completion time,
                    // together with its state and the percent it reached.
                    downloadRecorder.updateDownloadStatus(String.valueOf(download.request.id), download.state, "-1", download.getPercentDownloaded());
                }
                notification =
                        notifier.buildDownloadFailedNotification(
                                appContext, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data));
            } else {
                // Every other state returns here, so neither the recorder nor the id counter is
                // touched.
                return;
            }
            // Posts under the current counter value and then advances it: the first outcome uses
            // id 2, the next uses 3.
            NotificationUtil.setNotification(
                    appContext,
                    nextNotificationId++,
                    notification);
        }

        /**
         * The remaining callbacks add nothing here and hand their arguments unchanged to the listener's defaults.
         */
        @Override
        public /* synthetic */ void onInitialized(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onInitialized(downloadManager);
        }

        @Override
        public /* synthetic */ void onIdle(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onIdle(downloadManager);
        }

        @Override
        public /* synthetic */ void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            DownloadManager.Listener.super.onDownloadRemoved(downloadManager, download);
        }

        @Override
        public /* synthetic */ void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
            DownloadManager.Listener.super.onRequirementsStateChanged(downloadManager, requirements, notMetRequirements);
        }

        @Override
        public /* synthetic */ void onDownloadsPausedChanged(DownloadManager downloadManager, boolean enabled) {
            DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, enabled);
        }

        @Override
        public /* synthetic */ void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean enabled) {
            DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, enabled);
        }
    }

}
