/*
 * Plays a kept video in ExoPlayerActivity. play uploads a WAV file, keeps it through
 * OfflineDownloadActivityTest.keep, builds a ContentItem from JSON with the given limit fields,
 * and opens the player with Companion.createIntent. The checks cover the secure window flag, the
 * title and speed labels, and what the player reports to SubscriberUpdateService on leaving and
 * while viewing. They also cover the restriction dialog shown when no time is left and the block
 * shown for a listed installed package or an extra display.
 */
package co.valmera.app.ui.common.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.content.ContentItem;
import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity;
import co.valmera.gca.R;

public class ExoPlayerActivityTest extends MediaAppTest {

    /** The kept video as the offline list hands it to the player; its watching time left in ms (duration-limited). */
    private ExoPlayerActivity play(long remainingMs) throws Exception {
        return play("\"durationLimited\": 1, \"remainingDuration\": " + remainingMs);
    }

    /**
     * limits is spliced into the JSON object as it is, so it must be valid members with no
     * surrounding braces or trailing comma.
     */
    private ExoPlayerActivity play(String limits) throws Exception {
        session(1, "Ravi Kumar").commit();
        ValmeraApplication app = (ValmeraApplication) RuntimeEnvironment.getApplication();
        String url = upload("algebra.wav", wav(2));
        OfflineDownloadActivityTest.keep(app, url);
        ContentItem content = new Gson().fromJson("{\"id\": \"11\", \"name\": \"Algebra\", \"url\": \"" + url + "\", " + limits + "}", ContentItem.class);
        return Robolectric.buildActivity(ExoPlayerActivity.class, ExoPlayerActivity.Companion.createIntent(app, content, -1)).setup().get();
    }

    @Test
    public void aKeptVideoPlaysSecuredWithItsTitleAndSpeedAndLeavingReportsTheTimeLeftToTheServer() throws Exception {
        ExoPlayerActivity player = play(600000);
        // A nonzero mask shows the window carries FLAG_SECURE.
        assertNotEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals("Algebra", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("Speed (1X)", ((TextView) player.findViewById(R.id.tv_speed)).getText().toString());

        // Leaving by back finishes the player and starts SubscriberUpdateService with type 2 and
        // the duration left, here the 600000 ms given.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SubscriberUpdateService.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("PARAM_TYPE", 0));
        assertEquals(600000L, report.getLongExtra("PARAM_DURATION", 0));
        // Robolectric records the started service intent without running it, so the service is
        // built and started here. This lets its report reach the server's subscriber_events.
        Robolectric.buildService(SubscriberUpdateService.class, report).create().startCommand(0, 1);
        waitFor(() -> server.records("subscriber_events").size() == 1);
        assertEquals("11", server.records("subscriber_events").get(0).get("contentId").getAsString());
        assertEquals(600000L, server.records("subscriber_events").get(0).get("remainingDuration").getAsLong());
    }

    @Test
    public void noWatchingTimeLeftShowsTheRestrictionAndClosingItClosesThePlayer() throws Exception {
        // With remainingDuration 0, a ConfirmDialog under ConfirmDialog.TAG shows, and dismissing
        // it finishes the player.
        ExoPlayerActivity player = play(0);
        waitFor(() -> player.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null);
        ((ConfirmDialog) player.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG)).dismiss();
        waitFor(player::isFinishing);
    }

    @Test
    public void aViewCountLimitedVideoReportsTheViewAfterFiveSecondsOfPlaying() throws Exception {
        // View-count limits are used instead of duration; no duration fields are given here.
        play("\"viewCountLimited\": 1, \"remainingViews\": 3");
        // The view report is sent from a timer, so the test advances timers until a service start
        // appears.
        waitForTimer(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1, view.getIntExtra("PARAM_TYPE", 0));
        // Type 1 marks a view report. PARAM_COUNT is 2, one fewer than the remainingViews of 3
        // given.
        assertEquals(2, view.getIntExtra("PARAM_COUNT", 0));
    }

    @Test
    public void anInstalledBlockedAppOrASecondDisplayStopsThePlayer() throws Exception {
        // Only com.screen.recorder is installed, so the dialog names it alone out of the two
        // blocked packages stored in prefs.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.screen.recorder";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(recorder);
        RuntimeEnvironment.getApplication().getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).edit()
                .putString("packages", "[\"com.screen.recorder\", \"com.other.app\"]").commit();
        ExoPlayerActivity player = play(600000);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please uninstall following app(s) to use this feature:\ncom.screen.recorder",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button of the blocking dialog closes the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(player::isFinishing);

        // A second display is added, and a fresh player built from the same intent shows
        // playerBlockedDialog.
        int display = ShadowDisplayManager.addDisplay("w400dp-h300dp");
        try {
            ExoPlayerActivity mirrored = Robolectric.buildActivity(ExoPlayerActivity.class, player.getIntent()).setup().get();
            assertTrue(mirrored.playerBlockedDialog.isShowing());
        } finally {
            ShadowDisplayManager.removeDisplay(display);   // displays outlive the test
        }
    }
}
