/*
 * Robolectric tests of the tutor's test-results screen, its marks editor, its leaderboard and its
 * timing editor, each run against records seeded through AppTest and checked through the records
 * and requests its server keeps. open seeds one batch test with two marked students, one unmarked
 * student and a row from another batch, then starts the screen with the test and the batch as
 * extras. stats waits until the results fragment has its adapter, which every count assertion
 * needs first. Edits are made by clicking and typing in real views. Saves are confirmed by polling
 * with waitFor until a server record or a shown count changes, since loading and saving finish
 * after the click returns.
 */
package co.valmera.app.ui.tutor.testdetails;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragmentTest;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.gca.R;

public class TestPerformanceActivityTest extends AppTest {

    /**
     * Test 4 of batch 7 (max 50) as tutor 5 assigned it, taken in two batches: the rows the server made for its students, as the
     * marks editor left them: Asha 40 (rank 1), Ravi 20 (rank 2), Meera not yet marked.
     */
    TestPerformanceActivity open(int testType) {
        // Tutor id 5 matches the seeded test's userId and the ownerId of the batch passed in the
        // extras below.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // Grade bands are percentages of the maximum: the average of 30 out of 50 is 60, inside
        // B's 50 to 80, which is why the first test expects B rather than F.
        seed("grading_settings", "tutorId", 5, "grades", JsonParser.parseString("{\"F\":{\"min\":0,\"max\":50},\"B\":{\"min\":50,\"max\":80},\"A\":{\"min\":80,\"max\":100}}"));
        // testType comes from the caller: the tests pass 1 for the offline test with editable
        // marks, and 2 for the online one, which has a leaderboard and no edit button.
        seed("tests", "id", 4, "userId", 5, "batchId", 7, "testId", 900, "maxMarks", 50, "testName", "Optics paper", "testType", testType);
        seed("test_marks", "batchTestId", 4, "testId", 900, "studentId", 11, "name", "Asha", "marks", 40, "isPresent", 1, "rank", 1, "duration", "00:20:00");
        seed("test_marks", "batchTestId", 4, "testId", 900, "studentId", 12, "name", "Ravi", "marks", 20, "isPresent", 1, "rank", 2, "duration", "00:10:00");
        // Meera's marks are JSON null and she has no isPresent, so she is left out of the appeared
        // count and the average: 2 appeared, and (40 + 20) / 2 = 30.0.
        seed("test_marks", "batchTestId", 4, "testId", 900, "studentId", 13, "name", "Meera", "marks", JsonNull.INSTANCE);
        // Zoya's row belongs to batch test 9 but shares testId 900, so it stays out of this
        // batch's three rows and shows only on the institute leaderboard, bringing it to 3.
        seed("test_marks", "batchTestId", 9, "testId", 900, "name", "Zoya", "marks", 45, "rank", 1);
        Gson gson = new Gson();
        // The extras repeat the seeded test (id 4, max 50) and batch (id 7, owner 5); setup()
        // takes the activity through create, start and resume before get() returns it.
        return Robolectric.buildActivity(TestPerformanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestPerformanceActivity.class)
                .putExtra("param_test", gson.fromJson("{\"id\": 4, \"testName\": \"Optics paper\", \"testType\": " + testType
                        + ", \"maxMarks\": 50, \"startTime\": \"2030-01-02T10:00:00.000Z\"}", TestBaseModel.class))
                .putExtra("param_batch_details", gson.fromJson("{\"id\": 7, \"ownerId\": 5}", BatchBaseModel.class))
                .putExtra("param_is_ongoing", true)).setup().get();
    }

    /**
     * Polls until the results fragment is attached under its tag and has its adapter, and only
     * then returns it, so callers never read views that are still empty.
     */
    static TestStatsFragment stats(TestPerformanceActivity screen) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(TestStatsFragment.TAG) != null
                && ((TestStatsFragment) screen.getSupportFragmentManager().findFragmentByTag(TestStatsFragment.TAG)).adapter != null);
        return (TestStatsFragment) screen.getSupportFragmentManager().findFragmentByTag(TestStatsFragment.TAG);
    }

    /** The tests tab's results: counts, average and its grade, the marks list; the owner enters the absent student's marks. */
    @Test
    public void theTutorSeesTheResultsAndEntersMarks() {
        TestPerformanceActivity screen = open(1);
        TestStatsFragment stats = stats(screen);
        assertEquals("2", stats.tv_appeared_students.getText().toString());
        assertEquals(" /3", stats.tv_total_students.getText().toString());
        assertEquals("30.0", stats.tv_avg_marks.getText().toString());
        assertEquals("B", stats.tv_avg_grade.getText().toString());
        assertEquals(3, stats.adapter.getItemCount());

        // The editor list opens inside the same activity, so rv_edit_marks is looked up on this
        // screen rather than on a newly started one.
        stats.b_edit_marks.performClick();
        RecyclerView editor = screen.findViewById(R.id.rv_edit_marks);
        // Robolectric does not lay the list out by itself, so it is measured and laid out by hand
        // to create the row views that getChildAt reads; 2000 pixels leave room for every row.
        editor.measure(0, 0);
        editor.layout(0, 0, 1000, 2000);
        // The editor lists Meera second, after Asha, so child 1 is her row.
        View meera = editor.getChildAt(1);
        assertEquals("Meera", ((TextView) meera.findViewById(R.id.tv_student_name)).getText().toString());
        // Meera has no isPresent, so she is ticked present before her 45 is typed; 45 is within
        // the maximum of 50.
        meera.findViewById(R.id.cb_present).performClick();
        ((TextView) meera.findViewById(R.id.et_student_marks)).setText("45");
        screen.findViewById(R.id.btn_save_marks).performClick();
        // Record 3 is Meera's, the third row seeded into test_marks; its marks stay JSON null
        // until the save lands, so waiting for a primitive waits for the save.
        waitFor(() -> server.record("test_marks", 3).get("marks").isJsonPrimitive());
        assertEquals(45, server.record("test_marks", 3).get("marks").getAsInt());
        // The fragment is fetched again through stats on each poll, and appeared goes from 2 to 3
        // once Meera counts.
        waitFor(() -> "3".contentEquals(stats(screen).tv_appeared_students.getText()));
    }

    /**
     * A new offline test as the wizard assigns it (its students' rows without marks): its row in the batch's tests tab, named,
     * opens on the marks editor with each student not yet present; the marks entered show on its results.
     */
    @Test
    public void aNewOfflineTestsMarksAreEnteredFromItsRow() {
        // Same tutor as in open, but no test is seeded here: the wizard has to create it.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        JsonObject batch = seed("batches", "id", 7, "name", "Physics XII", "batchCode", "phy12", "tutorId", 5, "ownerId", 5, "ownerPremiumStatus", 1,
                "isArchive", 0, "tabs", json("[{\"tabId\": 5, \"label\": \"Tests\", \"position\": 1, \"isActive\": 1}]"));
        for (String name : new String[]{"Meena Shah", "Ravi Kumar"})
            seed("students", "userId", seed("users", "name", name, "type", 1).get("id"), "name", name, "batchIds", json("[7]"));
        CreateTestActivity wizard = Robolectric.buildActivity(CreateTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateTestActivity.class)
                .putExtra("param_batch_details", new Gson().fromJson(batch, BatchBaseModel.class))).setup().get();
        wizard.findViewById(R.id.rb_offline_test).performClick();
        wizard.findViewById(R.id.b_next).performClick();
        // The name field belongs to the wizard step shown after b_next, so the test waits for it
        // before typing.
        waitFor(() -> wizard.findViewById(R.id.et_test_name) != null);
        ((EditText) wizard.findViewById(R.id.et_test_name)).setText("Optics paper");
        ((EditText) wizard.findViewById(R.id.et_test_max_marks)).setText("50");
        wizard.findViewById(R.id.b_done).performClick();
        // Two test_marks rows, one per student, show that the offline test was assigned; the
        // results screen reads them later.
        waitFor(() -> server.records("test_marks").size() == 2);

        BatchDetailsActivity batchScreen = Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "phy12")).setup().get();
        BatchDetailsTestsFragment tab = BatchDetailsTestsFragmentTest.loaded(batchScreen, 1);
        BatchDetailsTestsFragmentTest.tapRow(tab, 0);
        assertEquals("Optics paper", ((TextView) tab.requireView().findViewById(R.id.tv_test_name)).getText().toString());
        // Tapping the row only recorded the intent for TestPerformanceActivity, so the test takes
        // that intent from the batch screen and builds the activity from it by hand.
        TestPerformanceActivity screen = Robolectric.buildActivity(TestPerformanceActivity.class, shadowOf(batchScreen).getNextStartedActivity()).setup().get();
        RecyclerView editor = screen.findViewById(R.id.rv_edit_marks);
        // With no marks entered yet the screen opens straight on the editor, so the test waits
        // until the editor is visible.
        waitFor(() -> editor.getVisibility() == View.VISIBLE);
        editor.measure(0, 0);
        editor.layout(0, 0, 1000, 2000);
        View meena = editor.getChildAt(0);
        assertFalse(((CheckBox) meena.findViewById(R.id.cb_present)).isChecked());
        // "-" is what the editor shows for a row whose marks are still unset.
        assertEquals("-", ((TextView) meena.findViewById(R.id.et_student_marks)).getText().toString());
        meena.findViewById(R.id.cb_present).performClick();
        ((TextView) meena.findViewById(R.id.et_student_marks)).setText("45");
        screen.findViewById(R.id.btn_save_marks).performClick();
        // After the save, one of the two students has appeared: "1" against " /2".
        waitFor(() -> "1".contentEquals(stats(screen).tv_appeared_students.getText()));
        assertEquals("Optics paper", stats(screen).tv_test_name.getText().toString());
        assertEquals(" /2", stats(screen).tv_total_students.getText().toString());
    }

    /** Marks above the maximum are refused in the editor, and nothing is saved until they are entered again. */
    @Test
    public void marksAboveTheMaximumAreRefused() {
        TestPerformanceActivity screen = open(1);
        stats(screen).b_edit_marks.performClick();
        RecyclerView editor = screen.findViewById(R.id.rv_edit_marks);
        editor.measure(0, 0);
        editor.layout(0, 0, 1000, 2000);
        ((TextView) editor.getChildAt(0).findViewById(R.id.et_student_marks)).setText("55");
        assertEquals("", ((TextView) editor.getChildAt(0).findViewById(R.id.et_student_marks)).getText().toString());
        screen.findViewById(R.id.btn_save_marks).performClick();
        // Asha's field is now empty, so saving stops at her row with a toast that names her.
        assertEquals("Enter the marks of Asha", ShadowToast.getTextOfLatestToast());
        // No PUT reached the server, so nothing was saved.
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("PUT")));
    }

    /** An online test's leaderboard: the batch's ranks and the institute's (every batch's takers by marks). */
    @Test
    public void theLeaderboardShowsTheBatchAndTheInstitute() {
        TestPerformanceActivity screen = open(2);
        TestStatsFragment stats = stats(screen);
        // The online test (type 2) hides the edit button.
        assertEquals(View.GONE, stats.b_edit_marks.getVisibility());
        stats.b_show_leaderBoard.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // TYPE_BOTH gives the board two pages: the batch's ranks first, the institute's second.
        assertEquals("TYPE_BOTH", intent.getStringExtra("PARAM_TYPE"));
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = board.findViewById(R.id.view_pager_leaderboard);
        // The batch page has 2 rows, Asha and Ravi, the two with marks.
        waitFor(() -> rows(board, 0) == 2);
        pager.setCurrentItem(1);
        // The institute page has 3 rows: the same two plus Zoya from batch test 9, all fetched by
        // testId 900, as the request check below shows.
        waitFor(() -> rows(board, 1) == 3);
        assertEquals(true, server.requests().stream().anyMatch(r -> r.startsWith("GET /test_marks?") && r.contains("testId=900")));
    }

    /**
     * Returns -1 while the page's fragment, view, list or adapter does not exist yet, so waitFor
     * keeps polling. executePendingTransactions first attaches any page the pager has just added.
     * The page is picked by its index among the fragment manager's fragments, which assumes the
     * pages were added in tab order.
     */
    static int rows(LeaderBoardActivity board, int tab) {
        board.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.Fragment page = board.getSupportFragmentManager().getFragments().size() > tab ? board.getSupportFragmentManager().getFragments().get(tab) : null;
        RecyclerView list = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rv_leaderboard);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** "Edit timings" (UpdateTestActivity): the offline test's start time is saved in the server's form and handed back. */
    @Test
    public void theTutorSavesTheTestsTimings() {
        TestPerformanceActivity results = open(1);
        stats(results);
        // The edit menu item only records the intent for UpdateTestActivity, so the test builds
        // that activity by hand as in the offline test.
        shadowOf(results).clickMenuItem(R.id.action_edit_test);
        UpdateTestActivity screen = Robolectric.buildActivity(UpdateTestActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.b_next).performClick();
        // Idles the main looper so the step opened by b_next has run before b_done is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.b_done).performClick();
        waitFor(screen::isFinishing);
        // The screen finishes with result code 5022. The unchanged start time from param_test is
        // handed back in param_test_time and written to tests record 4 in the same string form.
        assertEquals(5022, shadowOf(screen).getResultCode());
        assertEquals("2030-01-02T10:00:00.000Z", shadowOf(screen).getResultIntent().getStringExtra("param_test_time"));
        assertEquals("2030-01-02T10:00:00.000Z", server.record("tests", 4).get("startTime").getAsString());
    }

    /** Without the test's student lists the timings cannot be edited: it says so and closes. */
    @Test
    public void updateTestWithoutTheStudentListsCloses() {
        // The intent is bare, so none of the extras UpdateTestActivity needs are present, and it
        // finishes during setup.
        UpdateTestActivity screen = Robolectric.buildActivity(UpdateTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateTestActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("Error updating test !!\nTry again", ShadowToast.getTextOfLatestToast());
    }
}
