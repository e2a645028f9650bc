/*
 * Exercises the online video player under Robolectric, using files uploaded to the test server.
 * The player is opened either from a video link whose path carries a Base64 file URL, a title and
 * a free time, or from a course content model, given directly or by tapping the course's content
 * list. Tests check the secure window flag and hidden controls of a free preview, the stats and
 * events sent on leaving, and the restriction dialog when watching time or views run out. They
 * also check when picture in picture or screen sharing changes how leaving behaves. Time-limited
 * tests use waitForTimer to let the player's timer run, and the content list gets the player's
 * result back so it can refresh its remaining time.
 */
package co.valmera.app.ui.common.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.home.EntriesAdapter;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.gca.R;

public class OnlineExoPlayerActivityTest extends MediaAppTest {

    /**
     * URL_SAFE swaps the two alphabet characters that clash with URLs, and NO_WRAP leaves out line
     * breaks, so the result fits in one path segment of a video link.
     */
    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** A course video as the course's content hands it to the player. */
    private OnlineExoPlayerActivity play(Integer maxDuration, long durationLeft) throws Exception {
        return open(maxDuration, durationLeft).get();
    }

    /**
     * Starts a viewer session and builds a course content model with id 21 in course 3 around an
     * uploaded file. A null maxDuration leaves the model's limit null, and durationLeft is the
     * time still available.
     */
    private ActivityController<OnlineExoPlayerActivity> open(Integer maxDuration, long durationLeft) throws Exception {
        session(1, "Ravi Kumar").commit();
        ContentBaseModel content = new ContentBaseModel();
        content.setId(21);
        content.setCourseId(3);
        content.setType(1);
        content.setName("Vectors");
        content.setUrl(upload("vectors.wav", wav(30)));
        content.setVideoMaxDuration(maxDuration == null ? null : maxDuration.longValue());
        content.setVideoDurationAvailable(durationLeft);
        return Robolectric.buildActivity(OnlineExoPlayerActivity.class,
                OnlineExoPlayerActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), content, -1, "mp4", true)).setup();
    }

    @Test
    public void aVideoLinkStreamsTheServedFileSecuredAsAFreePreview() throws Exception {
        session(1, "Ravi Kumar").commit();
        String url = upload("intro.wav", wav(30));
        OnlineExoPlayerActivity player = Robolectric.buildActivity(OnlineExoPlayerActivity.class,
                link("https://valmera.app/asha/video/" + b64(url) + "/Intro/20000")).setup().get();
        // FLAG_SECURE must be among the window's flags, which keeps the video out of screenshots
        // and screen recordings.
        assertNotEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals("Intro", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        // A free preview shows the time left and hides the seek bar and the speed control.
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_left_time).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.exo_progress).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ll_speed).getVisibility());
        // The file behind the uploaded link must actually be requested from the server.
        waitFor(() -> server.requests().contains("GET /files/1/intro.wav"));

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The free time from the link, 20000, comes back to the caller on leaving.
        assertEquals(20000L, shadowOf(player).getResultIntent().getLongExtra("PARAM_SAMPLING_DURATION", 0));
    }

    @Test
    public void leavingACourseVideoSendsItsStatsAndTheViewersEvent() throws Exception {
        // Both limits are set to 600000 with the whole time left, so playback starts without the
        // restriction.
        OnlineExoPlayerActivity player = play(600000, 600000);
        player.onBackPressed();
        // Leaving sends one stats record and one viewer event; both are waited for before their
        // fields are read.
        waitFor(() -> server.records("video_stats").size() == 1 && server.records("subscriber_events").size() == 1);
        // The content id arrives as a string in the stats, while the course id in the event is
        // numeric.
        assertEquals("21", server.records("video_stats").get(0).get("contentId").getAsString());
        assertEquals(2, server.records("video_stats").get(0).get("type").getAsInt());
        assertEquals(3, server.records("subscriber_events").get(0).get("courseId").getAsInt());
        assertFalse(server.records("subscriber_events").get(0).get("isUnlimited").getAsBoolean());
    }

    @Test
    public void noWatchingTimeLeftShowsTheRestrictionAndClosingItClosesThePlayer() throws Exception {
        // A limit with 0 time left must open the restriction dialog as soon as the player starts.
        OnlineExoPlayerActivity player = play(600000, 0);
        waitFor(() -> player.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null);
        ((ConfirmDialog) player.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG)).dismiss();
        // Dismissing the dialog is what closes the player.
        waitFor(player::isFinishing);
    }

    /** Ravi, who bought course 3, and its video 21 with the given limits (-1: none). */
    private void boughtVideo(int maxCount, long maxDuration) throws Exception {
        session(1, "Ravi Kumar").commit();
        seed("course_purchases", "courseId", 3, "userId", ChatSeeds.me(), "amount", 999);
        seed("courses", "id", 3, "name", "JEE Physics", "price", 999);
        // Type 2 here, with the remaining duration starting equal to the limit, so a viewer who
        // has watched nothing still has the whole limit.
        seed("course_contents", "id", 21, "courseId", 3, "folderId", -1, "name", "Vectors", "type", 2, "url", upload("vectors.wav", wav(30)),
                "videoMaxCount", maxCount, "videoMaxDuration", maxDuration, "videoDurationAvailable", maxDuration);
    }

    /** The course's content list, as a viewer who bought the course opens it. */
    private ContentActivity contentList() {
        // Amount 999 matches the seeded purchase and folder -1 is the folder the content is seeded
        // in, so the list shows the bought video at position 0.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", -1).putExtra("PARAM_AMOUNT", 999L).putExtra("PARAM_TITLE", "JEE Physics").putExtra("PARAM_COURSE_ID", 3)).setup().get();
        RecyclerView items = content.findViewById(R.id.rv_content);
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        return content;
    }

    /** The course's video, tapped in the content list: the player it starts. */
    private static Intent tap(ContentActivity content) {
        ((RecyclerView) content.findViewById(R.id.rv_content)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return started(content);
    }

    private Intent playFromContent() {
        return tap(contentList());
    }

    /**
     * Reads the remaining watching time the content list put into the player's intent.
     */
    private static long timeLeft(Intent player) {
        return ((ContentBaseModel) player.getSerializableExtra("PARAM_CONTENT")).getVideoDurationAvailable();
    }

    /**
     * The time watched is the viewer's to lose: once it is used up their next play, from the same content list when the player
     * returns to it, is restricted; another viewer keeps theirs.
     */
    @Test
    public void aCourseVideosWatchingTimeRunsOutForItsViewerOnly() throws Exception {
        // No view limit and 2000 of watching time, which two seconds of playing use up.
        boughtVideo(-1, 2000);
        ContentActivity list = contentList();
        Intent played = tap(list);
        OnlineExoPlayerActivity first = Robolectric.buildActivity(OnlineExoPlayerActivity.class, played).setup().get();
        waitForTimer(() -> first.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null);   // two seconds watched
        ((ConfirmDialog) first.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG)).dismiss();
        // The event is waited for so that the player's leaving report has reached the server
        // before the list refreshes.
        waitFor(() -> !server.records("subscriber_events").isEmpty());
        // Hands the player's result to the list as onActivityResult would, since no real activity
        // stack returns it here.
        shadowOf(list).receiveResult(played, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());

        RecyclerView items = list.findViewById(R.id.rv_content);
        // Waits until the list's model shows 0 left and its row is bound again, so the next tap
        // starts from the refreshed item.
        waitFor(() -> ((ContentBaseModel) ((EntriesAdapter<?>) items.getAdapter()).getItems().get(0)).getVideoDurationAvailable() == 0
                && items.findViewHolderForAdapterPosition(0) != null);
        Intent next = tap(list);
        assertEquals(0L, timeLeft(next));
        OnlineExoPlayerActivity again = Robolectric.buildActivity(OnlineExoPlayerActivity.class, next).setup().get();
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null);

        // Switches the session to another user and gives that user the same purchase; a fresh
        // content list must still offer the full 2000 to them.
        session(1, "Meera Nair").commit();
        seed("course_purchases", "courseId", 3, "userId", ChatSeeds.me(), "amount", 999);
        assertEquals(2000L, timeLeft(playFromContent()));
    }

    private long viewsReported() {
        return server.records("subscriber_events").stream().filter(e -> e.get("activity").getAsInt() == 1).count();   // activity 1: a view
    }

    /** A play counts one view, at five seconds of playing: paused there, the viewer of a 2-view video has used one view, not more. */
    @Test
    public void aPlayPausedAtFiveSecondsCountsOneView() throws Exception {
        // A limit of two views and no time limit.
        boughtVideo(2, -1);
        ActivityController<OnlineExoPlayerActivity> player = Robolectric.buildActivity(OnlineExoPlayerActivity.class, playFromContent()).setup();
        waitForTimer(() -> viewsReported() == 1);   // five seconds played
        // Pausing must stop the view count, so the three timer ticks that follow add nothing.
        player.pause();
        long paused = System.currentTimeMillis();
        waitForTimer(() -> System.currentTimeMillis() - paused > 3000);   // three ticks of the timer, paused
        player.get().onBackPressed();
        // Waits for one more event than the views, the report sent on leaving, so every event the
        // play produced is in before counting.
        waitFor(() -> server.records("subscriber_events").size() > viewsReported());   // the leaving report
        assertEquals(1, viewsReported());
        // Two allowed views minus the one counted leave 1.
        assertEquals(1, server.records("video_allowances").get(0).get("remainingViews").getAsInt());
    }

    @Test
    public void pictureInPictureOnlyWhenTheOrgAllowsIt() throws Exception {
        // The device reports picture-in-picture support, so only the org setting decides the
        // outcome.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ActivityController<OnlineExoPlayerActivity> player = open(null, 0);
        player.userLeaving();
        assertFalse(player.get().isInPictureInPictureMode());

        // The org details are written after the player started, and the second leave does enter
        // picture in picture, so the setting is read at leave time rather than fixed at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_ORG_DETAILS_JSON", "{\"isPipEnabled\": 1}").commit();
        player.userLeaving();
        assertTrue(player.get().isInPictureInPictureMode());
    }

    /** A video link without its file, or with a free time that is no number, shows the error and closes the player. */
    @Test
    public void aBrokenVideoLinkShowsTheErrorAndCloses() {
        session(1, "Ravi Kumar").commit();
        for (String url : new String[]{"https://valmera.app/asha/video/", "https://valmera.app/asha/video/" + b64("x.mp4") + "/Intro/free"}) {
            ActivityController<OnlineExoPlayerActivity> player = Robolectric.buildActivity(OnlineExoPlayerActivity.class, link(url)).setup();
            // The URL is the assertion message, naming the link that failed.
            assertTrue(url, player.get().isFinishing());
            assertEquals("Error loading!!", ShadowToast.getTextOfLatestToast());
            // Each player is torn down before the next link is tried.
            player.pause().stop().destroy();
        }
    }

    /** While the screen is shared the player shows its block; pressing home there (picture in picture on the device) is handled. */
    @Test
    public void leavingThePlayerBlockedBySharingTheScreen() throws Exception {
        // Adds a second display, which the player is expected to treat as the screen being shared.
        ShadowDisplayManager.addDisplay("w480dp-h800dp");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ActivityController<OnlineExoPlayerActivity> player = open(null, 0);
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertTrue(blocked.isShowing());
        // The dialog shown must carry the player's blocked message.
        assertEquals(player.get().getString(R.string.player_blocked_message), ((TextView) blocked.findViewById(android.R.id.message)).getText().toString());

        // Leaving while blocked must not enter picture in picture, even though the device supports
        // it.
        player.userLeaving();
        assertFalse(player.get().isInPictureInPictureMode());
    }
}
