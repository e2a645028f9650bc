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

import m.k.a.c.j1.o_2;
import m.k.a.c.j1.s_2;
import m.k.a.c.j1.t_2;
import m.k.a.c.o1.e;
import m.k.a.c.q1.l0;
import m.k.a.c.q1.w_2;

/**
 * Download service whose per-download and foreground notifications both come from the notification
 * helper that the application object holds.
 */
public class OfflineVideoDownloadService extends DownloadService {

    public OfflineVideoDownloadService() {
        // Foreground notification id, update interval in ms, channel id, channel name, no channel description
        super(1, 1000L, "offline_download_channel", R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    public s_2 a() {
        // The application supplies the shared instance from getActionsManager. A listener is
        // attached to it before it is returned. The listener's ids start at 2, which keeps them
        // apart from the id 1 passed to the constructor.
        ValmeraApplication application = (ValmeraApplication) getApplication();
        s_2 downloadManager = application.getActionsManager();
        e notificationHelper = application.getDownloadNotificationHelper();
        downloadManager.a(new OfflineNotificationListener(this, notificationHelper, 2));
        return downloadManager;
    }

    @Override
    public PlatformScheduler b() {
        // Returns null when l0.a is below 21, so no scheduler is used in that case.
        return l0.a >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    public Notification a(List<o_2> downloads) {
        // Uses the same helper the listener uses, with the launcher icon and null for the two
        // middle arguments.
        return ((ValmeraApplication) getApplication()).getDownloadNotificationHelper().a(R.mipmap.ic_launcher, null, null, downloads);
    }

    /**
     * Records completed or failed downloads and raises one notification for each.
     * nextNotificationId grows by one per notification, so each one gets its own id.
     */
    public static final class OfflineNotificationListener implements s_2.d {

        public final Context appContext;
        public final e notifier;

        public int nextNotificationId;

        public DownloadRecorder downloadRecorder;

        public OfflineNotificationListener(Context context, e notificationHelper,
                                           int firstNotificationId) {
            // Holds the application context rather than the service itself.
            appContext = context.getApplicationContext();
            notifier = notificationHelper;
            nextNotificationId = firstNotificationId;
            // May be null; both status updates check for this before use.
            downloadRecorder = ((ValmeraApplication) context.getApplicationContext()).getUtilHelper();
        }

        // Download manager listener callbacks

        @Override
        public void a(s_2 downloadManager, o_2 download) {
            // Only completed (3) and failed (4) downloads get a notification
            Notification notification;
            if (download.b == 3) {
                if (downloadRecorder != null) {
                    // A completed download is stored with the current time, keyed by
                    // download.a.g_3 as a string.
                    downloadRecorder.updateDownloadStatus(String.valueOf(download.a.g_3), download.b, DateUtils2.getCurrentTime("yyyy-MM-dd\\'T\\'HH:mm:ss.SSS\\'Z\\'"), download.a());
                }
                notification =
                        notifier.a(
                                R.drawable.ic_download_done, null, l0.a(download.a.j));
            } else if (download.b == 4) {
                if (downloadRecorder != null) {
                    // A failed download is stored with "-1" where the completed case stores the
                    // time.
                    downloadRecorder.updateDownloadStatus(String.valueOf(download.a.g_3), download.b, "-1", download.a());
                }
                notification =
                        notifier.b(
                                R.drawable.ic_download_done, null, l0.a(download.a.j));
            } else {
                return;
            }
            // The post-increment hands out 2, then 3, then 4, one per completed or failed
            // download.
            w_2.a(
                    appContext,
                    nextNotificationId++,
                    notification);
        }

        /**
         * The remaining callbacks add nothing here and forward their arguments unchanged to t_2.
         */
        @Override
        public /* synthetic */ void a(s_2 downloadManager) {
            t_2.a(this, downloadManager);
        }

        @Override
        public /* synthetic */ void b(s_2 downloadManager) {
            t_2.b(this, downloadManager);
        }

        @Override
        public /* synthetic */ void b(s_2 downloadManager, o_2 download) {
            t_2.a(this, downloadManager, download);
        }

        @Override
        public /* synthetic */ void a(s_2 downloadManager, Requirements requirements, int notMetRequirements) {
            t_2.a(this, downloadManager, requirements, notMetRequirements);
        }

        @Override
        public /* synthetic */ void b(s_2 downloadManager, boolean enabled) {
            t_2.a(this, downloadManager, enabled);
        }

        @Override
        public /* synthetic */ void a(s_2 downloadManager, boolean enabled) {
            t_2.b(this, downloadManager, enabled);
        }
    }

}
