/*
 * Covers the tutor's batch screen opened by batch code against the mock server. seedBatch creates
 * the tutor, the batch with its tab order, two students, a join request and a Monday class, while
 * open builds the activity. The overview and live helpers find the fragments the pager creates,
 * and callers wait on them because the pages appear asynchronously. The tests check the
 * server-ordered tabs, the overview's counts and the live card, the owner's links to settings and
 * timings, the premium gate for a faculty and for the owner, and the error for an unknown code.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter;
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.valmera.app.ui.live.GoLiveActivity;
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;

public class BatchDetailsActivityTest extends AppTest {

    /**
     * Only array text is accepted, because getAsJsonArray throws on anything else. The attendance
     * tests import this helper for their tab lists.
     */
    public static JsonArray json(String text) {
        return JsonParser.parseString(text).getAsJsonArray();
    }

    /** A tutor's batch "phy11" (id 7, owned by tutor 5) with two students, a join request and a Monday class. */
    void seedBatch(int ownerPremiumStatus) {
        seed("tutors", "id", 5, "name", "Asha Rao", "mobile", "9876543210");
        // The tabs come out of order on purpose, and the inactive Tests tab must be left out.
        // ownerPremiumStatus is set by the caller for the premium-gate tests.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", 5, "ownerName", "Asha Rao",
                "ownerPremiumStatus", ownerPremiumStatus, "isArchive", 0, "courseId", 2, "courseName", "Class 11",
                "subjects", json("[{\"id\": 1, \"name\": \"Physics\"}]"), "createdDate", "2024-06-01T00:00:00.000Z",
                "shareMessage", "Join Physics XI", "batchCoownerSettings", JsonParser.parseString("{}"),
                "tabs", json("[{\"tabId\": 2, \"label\": \"Attendance\", \"position\": 2, \"isActive\": 1},"
                        + "{\"tabId\": 1, \"label\": \"Students\", \"position\": 1, \"isActive\": 1},"
                        + "{\"tabId\": 5, \"label\": \"Tests\", \"position\": 3, \"isActive\": 0}]"));
        // The students carry no id. Meena also belongs to batch 9, yet must count once for batch
        // 7.
        seed("students", "name", "Ravi Kumar", "batchIds", json("[7]"));
        seed("students", "name", "Meena Shah", "batchIds", json("[7, 9]"));
        // One pending request, shown as "1 new join requests".
        seed("batch_requests", "batchId", 7, "status", "pending", "studentId", 3);
        seed("timings", "batchId", 7, "day", 1, "start", "16:00:00", "end", "17:00:00", "subjectName", "Physics", "facultyName", "Asha Rao");
    }

    BatchDetailsActivity open() {
        BatchDetailsActivity screen = Robolectric.buildActivity(BatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        return screen;
    }

    public static OverviewFragment overview(BatchDetailsActivity screen) {
        // Returns the first OverviewFragment the activity's fragment manager holds, or null while
        // the pager has not yet created it.
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof OverviewFragment) return (OverviewFragment) f;
        return null;
    }

    @Test
    public void theBatchShowsItsServerOrderedTabsAndItsOverview() {
        // Tutor 5 is the batch owner.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch(1);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());
        // This record is tied to a class on an earlier date, so it must not count toward today's
        // tally.
        seed("attendances", "batchId", 7, "studentId", 1, "classId", 1, "attendanceDate", "2024-06-03", "isPresent", 1);   // the Monday class
        // Today's records use classId -1. One present and one absent give "1 present, 1 absent".
        seed("attendances", "batchId", 7, "studentId", 1, "classId", -1, "attendanceDate", today, "isPresent", 1);   // today, without a class
        seed("attendances", "batchId", 7, "studentId", 2, "classId", -1, "attendanceDate", today, "isPresent", 0);

        BatchDetailsActivity screen = open();
        // The total-students text is filled only after the batch loads, so it marks the overview
        // as ready.
        waitFor(() -> overview(screen) != null && overview(screen).tv_total_students.getText().length() > 0);
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(co.valmera.gca.R.id.tab_layout);
        // Overview comes first, then the active tabs sorted by position: Students (1) before
        // Attendance (2). The inactive Tests tab is dropped, leaving 3.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Students", tabs.getTabAt(1).getText().toString());
        assertEquals("Attendance", tabs.getTabAt(2).getText().toString());

        OverviewFragment overview = overview(screen);
        assertEquals("Physics XI", overview.tv_batch_name.getText().toString());
        assertEquals("Students (2)", overview.tv_total_students.getText().toString());
        assertEquals("1 new join requests", overview.tv_join_requests.getText().toString());
        assertEquals(1, overview.rv_batches.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, overview.iv_share_whatsapp.getVisibility());
        assertEquals("1 present, 1 absent", overview.tv_attendance.getText().toString());
    }

    /** The live tab: a batch that lists it shows the batch's live sessions there. */
    @Test
    public void theLiveTabShowsTheBatchsLiveSessions() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch(1);
        // The stored batch is fetched, its tabs replaced by the Live Classes tab alone, and seeded
        // back.
        JsonObject batch = server.record("batches", 7);
        batch.add("tabs", json("[{\"tabId\": 8, \"label\": \"Live Classes\", \"position\": 1, \"isActive\": 1}]"));
        server.seed("batches", batch);
        // A scheduled live session whose entityId is the batch's id 7.
        seed("live_sessions", "title", "Algebra live", "entityId", 7, "type", 1, "status", "scheduled");

        BatchDetailsActivity screen = open();
        // Waits until the live fragment exists and holds exactly the one seeded session.
        waitFor(() -> live(screen) != null && live(screen).getSessions().size() == 1);
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(co.valmera.gca.R.id.tab_layout);
        // Overview plus the single listed tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Live Classes", tabs.getTabAt(1).getText().toString());
        assertEquals("Algebra live", live(screen).getSessions().get(0).getTitle());
    }

    /** A batch whose tab order is empty shows the fixed tabs, each over its own page: the tests tab over the batch's tests. */
    @Test
    public void aBatchWithAnEmptyTabOrderShowsTheFixedTabsOverTheirPages() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch(1);
        JsonObject batch = server.record("batches", 7);
        // An empty tab list makes the screen fall back to its fixed set of tabs.
        batch.add("tabs", json("[]"));
        server.seed("batches", batch);

        BatchDetailsActivity screen = open();
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(co.valmera.gca.R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        int testsTab = -1;
        // Finds the Tests tab by its label, since with the fixed set its position is not taken
        // from the server.
        for (int i = 0; i < tabs.getTabCount(); i++) if ("Tests".equals(tabs.getTabAt(i).getText().toString())) testsTab = i;
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(co.valmera.gca.R.id.view_pager_batch_details);
        // The adapter item at that position must be the tests page, so labels and pages stay
        // aligned.
        assertEquals(true, ((BatchDetailsPagerAdapter) pager.getAdapter()).getItem(testsTab) instanceof BatchDetailsTestsFragment);
    }

    private static android.widget.TextView liveCard(BatchDetailsActivity screen, int id) {
        // Looks the view up inside the overview's live-stream block, because ids such as
        // tv_go_live are searched there only.
        return overview(screen).ll_live_stream.findViewById(id);
    }

    /**
     * The overview's live card from the tutor's live minutes: without a session its GO LIVE opens the form to
     * schedule or go live; with the batch's scheduled session it goes live in it.
     */
    @Test
    public void theLiveCardOpensTheLiveFormOrGoesLiveInTheScheduledSession() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch(1);
        // The tutor's remaining live minutes, stored as text. The live card shows once the credits
        // load.
        seed("live_credits", "tutorId", 5, "durationLeft", "7");
        BatchDetailsActivity screen = open();
        waitFor(() -> overview(screen) != null && overview(screen).ll_live_stream.getVisibility() == View.VISIBLE);
        liveCard(screen, co.valmera.gca.R.id.tv_go_live).performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(AgoraLiveClassesActivity.class.getName(), form.getComponent().getClassName());
        // With no session scheduled, GO LIVE opens the form carrying "7", the batch's id as text.
        assertEquals("7", form.getStringExtra("PARAM_ENTITY_ID"));

        // The session is scheduled one hour (3,600,000 ms) ahead with an expected duration of 2700
        // seconds, which the live screen shows as 45 minutes (2700 / 60).
        seed("live_sessions", "id", 4, "title", "Algebra live", "entityId", 7, "type", 1, "isSchedule", 1, "status", "scheduled",
                "scheduleTime", System.currentTimeMillis() + 3_600_000L, "expectedDuration", 2700, "tutorId", 5, "tutorName", "Asha Rao");
        // A fresh activity is built so the overview loads again and picks up the new session.
        BatchDetailsActivity again = open();
        waitFor(() -> overview(again) != null && "Algebra live".contentEquals(liveCard(again, co.valmera.gca.R.id.tv_live_text).getText()));
        liveCard(again, co.valmera.gca.R.id.tv_go_live).performClick();
        GoLiveActivity live = Robolectric.buildActivity(GoLiveActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // Going live through GoLiveActivity sets the session's status to "live" on the server.
        waitFor(() -> "live".equals(server.record("live_sessions", 4).get("status").getAsString()));
        waitFor(() -> "45 minutes".contentEquals(((android.widget.TextView) live.findViewById(co.valmera.gca.R.id.tv_live_duration)).getText()));
        assertEquals("Algebra live", ((android.widget.TextView) live.findViewById(co.valmera.gca.R.id.tv_live_title)).getText().toString());
    }

    /**
     * Same search as overview, but it accepts any FragmentActivity so other screens can use it
     * too.
     */
    public static co.valmera.app.ui.common.live.LiveClassesFragment live(androidx.fragment.app.FragmentActivity screen) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof co.valmera.app.ui.common.live.LiveClassesFragment) return (co.valmera.app.ui.common.live.LiveClassesFragment) f;
        return null;
    }

    @Test
    public void theOwnersSettingsAndTimingsOpenWithTheOwnersRights() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch(1);
        BatchDetailsActivity screen = open();
        waitFor(() -> overview(screen) != null && overview(screen).tv_total_students.getText().length() > 0);

        // The owner's settings icon starts the settings screen.
        screen.findViewById(co.valmera.gca.R.id.iv_toolbar_settings).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity", settings.getComponent().getClassName());

        overview(screen).ctwib_add_batch_timings.performClick();
        Intent timings = shadowOf(screen).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity", timings.getComponent().getClassName());
        // The owner opens timings with the edit permission flag set to 1, and with the batch's id.
        assertEquals(1, timings.getIntExtra("PARAM_HAS_EDIT_PERM", 0));
        assertEquals(7, timings.getIntExtra("PARAM_BATCH_ID", 0));
    }

    private static String snackbarText(BatchDetailsActivity screen) {
        // Reads the text of the activity's current snackbar, which must already exist.
        return ((android.widget.TextView) screen.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * The owner's premium gate: a faculty is told the owner's premium expired and cannot open the settings; the owner
     * is asked to upgrade (the Pro dialog, UpgradeProTutorFragment of the profiles area).
     */
    @Test
    public void anExpiredOwnersBatchTellsAFacultyItHasExpiredAndAsksTheOwnerToUpgrade() {
        // Tutor 6 is not the owner, and the owner's premium status is 0.
        session(3, "Ravi Iyer").putInt("PREF_KEY_TUTOR_ID", 6).commit();
        seedBatch(0);
        BatchDetailsActivity screen = open();
        waitFor(() -> overview(screen) != null);
        // Nothing interactive is active while the premium has expired.
        assertEquals(false, screen.isFragmentActive());
        assertEquals(screen.getString(co.valmera.gca.R.string.premium_expired_purchase_again), snackbarText(screen));
        screen.findViewById(co.valmera.gca.R.id.iv_toolbar_settings).performClick();
        // The settings click starts nothing for the faculty.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        overview(screen).ctwib_add_batch_timings.performClick();
        // Timings still open for the faculty, but without edit permission 1.
        org.junit.Assert.assertNotEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("PARAM_HAS_EDIT_PERM", 0));

        // The stored tutor id is switched to the owner's on the same running screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", 0).edit().putInt("PREF_KEY_TUTOR_ID", 5).commit();
        assertEquals(false, screen.isFragmentActive());
        // After the switch, the screen ends up showing the upgrade dialog under its tag, so the
        // test waits for it.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG) != null);
        assertEquals(true, screen.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG) instanceof UpgradeProTutorFragment);
    }

    @Test
    public void aCodeOfNoBatchShowsTheError() {
        // No batch is seeded, so the code phy11 matches nothing on the server.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        BatchDetailsActivity screen = open();
        // The snackbar exists only once the failed lookup returns.
        waitFor(() -> screen.snackbar != null);
        assertEquals("No batch with the code phy11", snackbarText(screen));
    }
}
