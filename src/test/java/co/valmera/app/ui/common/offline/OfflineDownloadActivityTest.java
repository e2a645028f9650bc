/*
 * Drives the offline-downloads screen end to end on Robolectric against the test server. The first
 * test writes a completed download straight into the download index and then opens the screen from
 * the home retry layout. It checks the listed row, the storage dialog, playback and removal. The
 * second test fetches a course video through the download service. It then opens the offline list
 * once per allowed view, until the view limit drops the video from the list. Both tests share the
 * seeded session, the server records and the application's download manager.
 */
package co.valmera.app.ui.common.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.content.ContentItem;
import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.app.ui.common.offline.manager.OfflineVideoDownloadService;
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class OfflineDownloadActivityTest extends MediaAppTest {

    /** A video whose download completed on this device (before the app's download tracker starts). */
    static void keep(ValmeraApplication app, String url) throws Exception {
        // The URL serves as both the request id and the URI, so the record matches the course
        // content row seeded with the same URL.
        DownloadRequest request = new DownloadRequest.Builder(url, Uri.parse(url)).build();
        // Writes into the index backed by the application's own database provider, with state
        // completed and no stop or failure reason. The app's download manager then reads this
        // record as a finished download when it starts.
        new DefaultDownloadIndex(app.getDatabaseProvider()).putDownload(
                new Download(request, Download.STATE_COMPLETED, 1L, 1L, 16044L, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE));
    }

    @Test
    public void theRetryLayoutOpensTheKeptVideosWithTheStorageCapAndOnePlaysOrIsRemoved() throws Exception {
        // The session also needs a tutor id in the preferences for the home screen this test
        // opens.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        ValmeraApplication app = (ValmeraApplication) RuntimeEnvironment.getApplication();
        String kept = server.baseUrl() + "files/1/algebra.mp4";
        // Two videos are seeded but only the first is kept, so the offline count must read 1: the
        // list holds only content with a completed download, not every video in the course.
        seed("course_contents", "courseId", 3, "folderId", -1, "name", "Algebra", "type", 2, "url", kept);
        seed("course_contents", "courseId", 3, "folderId", -1, "name", "Geometry", "type", 2, "url", server.baseUrl() + "files/2/geometry.mp4");
        keep(app, kept);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // The offline button is reached through the retry layout, so the test waits for that
        // layout to show before clicking.
        waitFor(() -> home.findViewById(R.id.ll_retry_layout).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.b_offline).performClick();
        Intent route = started(home);
        assertEquals(OfflineDownloadActivity.class.getName(), route.getComponent().getClassName());

        OfflineDownloadActivity offline = Robolectric.buildActivity(OfflineDownloadActivity.class, route).setup().get();
        TextView count = offline.findViewById(R.id.tv_count);
        waitFor(() -> count.getText().toString().equals("OFFLINE DOWNLOADS(1)"));
        RecyclerView list = offline.findViewById(R.id.offline_download_recyclerview);
        // Robolectric does not lay out a RecyclerView on its own. Without an explicit measure and
        // layout, findViewHolderForAdapterPosition returns null and there is no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Algebra", ((TextView) row.findViewById(R.id.tv_content_name)).getText().toString());
        assertEquals("Downloaded", ((TextView) row.findViewById(R.id.tv_download_status)).getText().toString());

        offline.findViewById(R.id.tv_storage_usage).performClick();
        TextView available = ShadowDialog.getLatestDialog().findViewById(R.id.tv_unused_storage);
        // The expected text is matched exactly, including its two leading spaces.
        assertEquals("  Available Storage : 2.0 GB", available.getText().toString());
        // The dialog is dismissed so that the later ShadowDialog and fragment lookups do not pick
        // it up.
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the row body plays the video: the started intent carries the content as a
        // serializable ContentItem under PARAM_CONTENT.
        row.performClick();
        Intent play = started(offline);
        assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Algebra", ((ContentItem) play.getSerializableExtra("PARAM_CONTENT")).getTitle());

        // The row's action icon removes the video instead of playing it, after a confirm dialog
        // tagged "DD".
        row.findViewById(R.id.iv_download_action).performClick();
        waitFor(() -> offline.getSupportFragmentManager().findFragmentByTag("DD") != null);
        ConfirmDialog confirm = (ConfirmDialog) offline.getSupportFragmentManager().findFragmentByTag("DD");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions must hold: the manager has dropped the download, and the count label
        // shows the list was rebuilt from it.
        waitFor(() -> app.getDownloadManager().getDownloads().isEmpty() && count.getText().toString().equals("OFFLINE DOWNLOADS(0)"));   // fetched again
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_empty_state).getVisibility());
    }

    /**
     * A course video the tutor may watch, long-pressed in the course's content, is fetched by the download service
     * (its end notified); the offline downloads then list it (no other record kept for it) and play it with its view limit:
     * its 2 views played, it is gone from the list on the third visit.
     */
    @Test
    public void aCourseVideoDownloadedFromTheContentListsOfflineAndPlays() throws Exception {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        ValmeraApplication app = (ValmeraApplication) RuntimeEnvironment.getApplication();
        // Gives the active network the validated capability, so checks for a working internet
        // connection pass before the download is queued.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The returned URL points at the test server, and the content row is seeded with it so the
        // server log can prove the fetch.
        String url = upload("lesson.mp4", wav(1));
        seed("courses", "id", 3, "name", "JEE Physics", "price", 999);
        // A cap of 2 views and a duration of -1 set up the view-limit loop below; the 2 here is
        // the starting value of the loop counter.
        seed("course_contents", "courseId", 3, "folderId", -1, "name", "Lesson 1", "type", 2, "url", url, "videoMaxCount", 2, "videoMaxDuration", -1);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent(app, ContentActivity.class).putExtra("PARAM_FOLDER_ID", -1)
                .putExtra("PARAM_AMOUNT", 999L).putExtra("PARAM_TITLE", "JEE Physics").putExtra("PARAM_COURSE_ID", 3)).setup().get();
        RecyclerView items = content.findViewById(R.id.rv_content);
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        // A long press queues the download by starting the download service rather than fetching
        // in the activity.
        items.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Intent add = shadowOf(app).getNextStartedService();
        assertEquals(OfflineVideoDownloadService.class.getName(), add.getComponent().getClassName());

        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command.
        Robolectric.buildService(OfflineVideoDownloadService.class, add).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Completion is detected by the notification with id 2 appearing. Its big text is the
        // content name.
        waitFor(() -> shadowOf(notifications).getNotification(2) != null);
        assertEquals("Lesson 1", shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Download.STATE_COMPLETED, app.getDownloadManager().getDownloads().get(Uri.parse(url)).state);
        // Proves the bytes were really requested from the server, not only recorded as done.
        assertTrue(server.requests().contains("GET /files/1/lesson.mp4"));

        // The counter walks the remaining views: 2 on the first visit, then 1. Each visit expects
        // the played item to carry that count.
        for (int views = 2; views > 0; views--) {
            OfflineDownloadActivity offline = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
            waitFor(() -> ((TextView) offline.findViewById(R.id.tv_count)).getText().toString().equals("OFFLINE DOWNLOADS(1)"));
            RecyclerView list = offline.findViewById(R.id.offline_download_recyclerview);
            list.measure(0, 0);
            list.layout(0, 0, 600, 1000);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent play = started(offline);
            ContentItem played = (ContentItem) play.getSerializableExtra("PARAM_CONTENT");
            assertEquals("Lesson 1", played.getTitle());
            assertEquals(views, (int) played.getRemainingViews());
            // The limits arrive as flags. The view count is limited because a cap was seeded, and
            // the duration is not, since the seeded duration is -1.
            assertEquals(1, (int) played.getViewCountLimited());
            assertEquals(0, (int) played.getDurationLimited());

            // Clearing first ensures the peek below sees only the service the player starts, not
            // one from an earlier step.
            shadowOf(app).clearStartedServices();
            ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, play).setup().get();
            waitForTimer(() -> shadowOf(app).peekNextStartedService() != null);   // the view, after five seconds of playing
            // The view report is sent by running the subscriber update service by hand, the same
            // way as the download service.
            Robolectric.buildService(SubscriberUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // Each pass adds one event. With views at 2 the total is 1, and with views at 1 the
            // total is 2.
            int reports = 3 - views;
            waitFor(() -> server.records("subscriber_events").size() == reports);
            player.onBackPressed();
        }
        // Both allowed views are used, so a third visit finds the video removed from the offline
        // list.
        OfflineDownloadActivity third = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        waitFor(() -> ((TextView) third.findViewById(R.id.tv_count)).getText().toString().equals("OFFLINE DOWNLOADS(0)"));
    }
}
