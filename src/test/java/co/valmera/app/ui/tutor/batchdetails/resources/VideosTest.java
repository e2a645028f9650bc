/*
 * Exercises the video resources under Robolectric: a batch's videos tab for its owner and for a
 * student, and the free resources' videos tab. It also covers the add-a-YouTube-link form, the two
 * players and the counselling videos. Each test seeds records and opens a session or logs in, then
 * builds the activity and waits for the tab's adapters. Only then does it assert on views, started
 * intents or the server's records. openTab relies on videos. It waits for the fragment, moves the
 * pager to page 1 and then waits for the video adapter, so it must run after the activity is set
 * up.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.counselling.CounsellingActivity;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity;
import co.valmera.gca.R;

/** Batch videos and counselling: the videos tab, adding a YouTube video, the players, counselling videos. */
public class VideosTest extends AppTest {

    /**
     * Returns null when the screen has no ResourcesFragment, which openTab polls on and the
     * disabled-feature test asserts.
     */
    static ResourcesFragment videos(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof ResourcesFragment) return (ResourcesFragment) f;
        return null;
    }

    /** Batch "phy11" (id 7, owner tutor 5) whose videos tab holds a folder, an active and an inactive video. */
    void seedBatchVideos() {
        // Owner 5 is the id the tutor session stores, so that test acts as the batch's owner. The
        // videos tab is the only tab, at position 1.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "ownerPremiumStatus", 1,
                "tabs", json("[{\"tabId\": 6, \"label\": \"Videos\", \"position\": 1, \"isActive\": 1}]"));
        // One top-level folder of resourceType 1 for this batch; the study material adapter counts
        // it.
        seed("resource_folders", "name", "Mechanics", "resourceType", 1, "batchCode", "phy11", "parentId", 0);
        // Video 1 is shown and video 2 hidden, so the owner lists both and a student only video 1.
        seed("resources", "id", 1, "key", "abcDEF12345", "title", "Newton's laws", "type", "youtube", "batchCode", "phy11", "folderId", 0, "isHidden", 0);
        seed("resources", "id", 2, "key", "def456", "title", "Old class", "type", "youtube", "batchCode", "phy11", "folderId", 0, "isHidden", 1);
    }

    /**
     * The video adapter is null until the tab has built it, so the second wait keeps callers from
     * reading a missing adapter.
     */
    static ResourcesFragment openTab(FragmentActivity screen, int viewPager) {
        waitFor(() -> videos(screen) != null);
        ((ViewPager) screen.findViewById(viewPager)).setCurrentItem(1);
        ResourcesFragment tab = videos(screen);
        waitFor(() -> tab.videoResourceAdapter != null);
        return tab;
    }

    @Test
    public void theBatchsVideosTabListsFoldersAndVideosWhichTheOwnerPlaysAndSwitchesOff() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatchVideos();
        BatchDetailsActivity screen = Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        ResourcesFragment tab = openTab(screen, R.id.view_pager_batch_details);
        // Both videos, hidden or not, plus the folder give Total (3) for the owner, whose header
        // is visible.
        assertEquals(2, tab.videoResourceAdapter.getItemCount());
        assertEquals(1, tab.studyMaterialAdapter.getItemCount());
        assertEquals("Total (3)", tab.tv_heading.getText().toString());
        assertEquals(View.VISIBLE, tab.layout_header.getVisibility());

        // Feeds the seeded record, converted with Gson, straight to the click listener, so no row
        // has to be laid out. The YouTube player receives the record's key as its video id.
        tab.getVideoListener().onVideoClick(new com.google.gson.Gson().fromJson(server.record("resources", 1), co.valmera.app.data.model.resources.ResourceItem.class));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(YTPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("abcDEF12345", play.getStringExtra("PARAM_VIDEO_ID"));

        // Switching video 1 off through the presenter sets its isHidden to 1 on the server.
        tab.presenter.updateVideoStatus(1, false);
        waitFor(() -> server.record("resources", 1).get("isHidden").getAsInt() == 1);
    }

    static StudentBatchDetailsActivity openAsStudent() {
        return Robolectric.buildActivity(StudentBatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
    }

    /** The institute's videos feature comes from its server at the home's start: on, a student sees the active videos; off, no tab. */
    @Test
    public void aStudentSeesOnlyTheActiveVideosWhileTheInstituteHasVideos() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        seedBatchVideos();
        // The server flag must be set before startHome, which also stores PERMISSION_VIDEOS as 1
        // for the batch screen to read.
        orgFeatures("{\"PERMISSION_VIDEOS\": \"1\"}");
        ActivityController<StudentHomeActivity> home = startHome(StudentHomeActivity.class, "PERMISSION_VIDEOS", "1");
        ResourcesFragment tab = openTab(openAsStudent(), R.id.view_pager_batch_details);
        // A student sees only the active video and no owner header.
        assertEquals(1, tab.videoResourceAdapter.getItemCount());
        assertEquals(View.GONE, tab.layout_header.getVisibility());

        // Changing the server flag alone does nothing until the home pauses and resumes. The test
        // waits for the stored value to turn 0 before opening a fresh batch screen.
        orgFeatures("{\"PERMISSION_VIDEOS\": \"0\"}");
        home.pause().resume();
        waitFor(() -> "0".equals(stored("PERMISSION_VIDEOS")));
        StudentBatchDetailsActivity screen = openAsStudent();
        // The toolbar name proves the batch has loaded before the tabs are counted. Without the
        // videos tab one tab remains and no ResourcesFragment is attached.
        waitFor(() -> "Physics XI".equals(((TextView) screen.findViewById(R.id.tv_toolbar_batch_name)).getText().toString()));
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(null, videos(screen));
    }

    /** Free videos: the free resources' Videos tab holds the free folders and videos, which the institute's admin (as its login says) adds to. */
    @Test
    public void theFreeResourcesOfferFreeVideosWhichTheInstitutesAdminAddsTo() {
        seed("organizations", "name", "Valmera Classes");
        int asha = seed("users", "name", "Asha Rao", "type", 3, "mobile", "9876543210").get("id").getAsInt();
        seed("tutors", "id", 5, "userId", asha, "name", "Asha Rao");
        seed("user_settings", "userId", asha, "permissions", JsonParser.parseString("{\"PERMISSION_ADMIN\": \"1\"}"));
        // Logs in through the launcher with the seeded user's mobile instead of a session call, so
        // the admin permission comes from that user's settings.
        logInFromLauncher("9876543210");
        seedBatchVideos();
        // The free folder and video have resourceType 0 and no batch code. Because seedBatchVideos
        // also ran, the counts of one show the batch's folder and videos are left out.
        seed("resource_folders", "name", "Career talks", "resourceType", 0, "parentId", 0);
        seed("resources", "id", 3, "key", "free1234567", "title", "Why physics", "type", "youtube", "resourceType", 0, "folderId", 0, "isHidden", 0);
        FreeResourcesActivity screen = Robolectric.buildActivity(FreeResourcesActivity.class).setup().get();
        ResourcesFragment tab = openTab(screen, R.id.view_pager);
        waitFor(() -> tab.videoResourceAdapter.getItemCount() == 1);
        assertEquals(1, tab.studyMaterialAdapter.getItemCount());
        assertEquals(View.VISIBLE, tab.layout_header.getVisibility());

        // Add opens an options dialog whose second option starts AddResourceActivity flagged as a
        // free resource.
        click(tab.button_add_resource);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_2).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddResourceActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("PARAM_FREE_RESOURCE", false));
    }

    /** A click, then the main looper's posts (ButterKnife takes one click per frame). */
    static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    AddResourceActivity openForm() {
        // The batch extra carries only id, code and owner; the saved resource takes its batchCode
        // from it.
        BatchBaseModel batch = new com.google.gson.Gson().fromJson("{\"batchId\": 7, \"batchCode\": \"phy11\", \"ownerId\": 5}", BatchBaseModel.class);
        return Robolectric.buildActivity(AddResourceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddResourceActivity.class)
                .putExtra("PARAM_FREE_RESOURCE", false).putExtra("param_batch_details", batch)).setup().get();
    }

    @Test
    public void aYouTubeLinkIsCheckedAgainstTheServerAndAddedWithItsTitle() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // The server knows this video id with a title and an ISO 8601 duration PT4M5S, which the
        // form shows as 4:05.
        server.seed("youtube_videos", JsonParser.parseString("{\"id\": \"abcDEF12345\", \"snippet\": {\"title\": \"Newton's laws\","
                + " \"liveBroadcastContent\": \"none\", \"thumbnails\": {\"medium\": {\"url\": \"x.jpg\"}}},"
                + " \"contentDetails\": {\"duration\": \"PT4M5S\"}}").getAsJsonObject());
        AddResourceActivity form = openForm();
        // Done with an empty link is refused by a toast before any server call.
        click(form.b_done);
        assertEquals("Enter URL first !!", ShadowToast.getTextOfLatestToast());

        // The first done with a link looks it up on the server and fills in the title and
        // duration. A second done saves, using the title as edited.
        form.et_enter_link.setText("https://youtu.be/abcDEF12345");
        click(form.b_done);
        waitFor(() -> form.ll_video_metadata.getVisibility() == View.VISIBLE);
        assertEquals("4:05", form.tv_video_duration.getText().toString());
        assertEquals("Newton's laws", form.et_enter_title.getText().toString());
        form.et_enter_title.setText("Newton's three laws");
        click(form.b_done);
        waitFor(form::isFinishing);
        // The single saved resource is keyed by the link's video id and carries the edited title
        // and the batch's code.
        JsonObject saved = server.records("resources").get(0);
        assertEquals("abcDEF12345", saved.get("key").getAsString());
        assertEquals("Newton's three laws", saved.get("title").getAsString());
        assertEquals("phy11", saved.get("batchCode").getAsString());
    }

    @Test
    public void aLinkTheServerDoesNotKnowIsRefused() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        AddResourceActivity form = openForm();
        // No youtube_videos record matches this id, so the form shows a toast, keeps the metadata
        // hidden and saves nothing.
        form.et_enter_link.setText("https://youtu.be/zzzYYY98765");
        click(form.b_done);
        waitFor(() -> "Invalid Video link URL !!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, form.ll_video_metadata.getVisibility());
        assertTrue(server.records("resources").isEmpty());
    }

    @Test
    public void theYouTubePlayerPlaysInItsPageAndStopsForAnInstalledBlockedApp() {
        session(1, "Ravi Kumar").commit();
        // Installs a package and lists its name in the blocked_packages preference as a JSON
        // array, so the player finds a blocked app that is installed.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.screen.recorder";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(recorder);
        RuntimeEnvironment.getApplication().getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).edit()
                .putString("packages", "[\"com.screen.recorder\"]").commit();
        YTPlayerActivity player = Robolectric.buildActivity(YTPlayerActivity.class, YTPlayerActivity.Companion.newIntent(
                RuntimeEnvironment.getApplication(), false, true, "abcDEF12345", "7", "Batch")).setup().get();
        // The player still adds its view to the root; the blocking dialog then appears and lists
        // each offending package after a newline.
        assertEquals(1, ((android.view.ViewGroup) player.findViewById(R.id.layout_yt_root)).getChildCount());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please uninstall following app(s) to use this feature:\ncom.screen.recorder",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void counsellingVideosShowUnderTheirHeadingAndPlay() {
        session(1, "Ravi Kumar").commit();
        // The heading is stored as HTML and shown without its bold tags.
        seed("counselling", "heading", "<b>Talk to our counsellors</b>");
        // The part of each youtu.be link after the slash becomes the player's PARAM_VIDEO_ID.
        seed("counselling_videos", "name", "Choosing a stream", "url", "https://youtu.be/cc111aaaaaa", "duration", "3:10");
        seed("counselling_videos", "name", "Exam stress", "url", "https://youtu.be/cc222bbbbbb", "duration", "5:00");
        CounsellingActivity screen = Robolectric.buildActivity(CounsellingActivity.class).setup().get();
        waitFor(() -> screen.adapter.getItemCount() == 2);
        assertEquals("Talk to our counsellors", screen.tv_heading.getText().toString());

        // Laying out the list gives row 0 a holder, whose thumbnail click starts the player.
        screen.rv_videos.measure(0, 0);
        screen.rv_videos.layout(0, 0, 1000, 2000);
        screen.rv_videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_thumbnail).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("cc111aaaaaa", play.getStringExtra("PARAM_VIDEO_ID"));
        // Built from the started intent, the player is playing at once, and its play/pause button
        // stops it.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertTrue(player.youTubePlayerView.isPlaying());
        player.iv_play_pause.performClick();
        assertEquals(false, player.youTubePlayerView.isPlaying());
    }
}
