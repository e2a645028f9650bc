/*
 * Robolectric tests of the batch tests tab for both the owner tutor and a student. seedBatch
 * creates a batch whose only tab is Tests, a given number of students and two tests: an online one
 * with a URL and endTime, and an offline one with startTime. The static helpers take any
 * FragmentActivity, so BatchDetailsActivity and StudentBatchDetailsActivity are driven the same
 * way: select the "Tests" tab, wait for an exact row count, then read or tap rows. Because loaded
 * waits on the row count, it also serves as the wait after a search.
 */
package co.valmera.app.ui.tutor.batchdetails.tests;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.gca.R;

public class BatchDetailsTestsFragmentTest extends AppTest {

    /** Batch "phy11" (id 7, owner tutor 5) showing its tests tab, with the given number of students and two tests. */
    void seedBatch(int students) {
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", 5, "ownerPremiumStatus", 1,
                "isArchive", 0, "tabs", json("[{\"tabId\": 5, \"label\": \"Tests\", \"position\": 1, \"isActive\": 1}]"));
        // These students have no userId, and the test only needs their count on batch 7.
        for (int i = 0; i < students; i++) seed("students", "name", "Student " + i, "batchIds", json("[7]"));
        seed("tests", "batchId", 7, "batchCode", "phy11", "name", "Kinematics quiz", "testType", 2, "onlineTestType", 2,
                "url", "http://127.0.0.1/test_pages/1", "subjectName", "Physics", "endTime", "2030-01-01T10:00:00.000Z");
        seed("tests", "batchId", 7, "batchCode", "phy11", "name", "Optics paper", "testType", 1, "subjectName", "Physics",
                "startTime", "2030-01-02T10:00:00.000Z");
    }

    /**
     * Returns null until the tests fragment is attached, so it can be used inside waitFor
     * conditions.
     */
    static BatchDetailsTestsFragment tests(FragmentActivity screen) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof BatchDetailsTestsFragment) return (BatchDetailsTestsFragment) f;
        return null;
    }

    public static BatchDetailsTestsFragment loaded(FragmentActivity screen, int count) {
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // The tab bar starts with a single tab, so the loop waits until more tabs than that are
        // present.
        waitFor(() -> tabs.getTabCount() > 1);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("Tests".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // The exact count doubles as a wait after a search: the same call with a smaller count
        // waits for the filtered list.
        waitFor(() -> tests(screen) != null && tests(screen).rv_tests.getAdapter() != null && tests(screen).rv_tests.getAdapter().getItemCount() == count);
        return tests(screen);
    }

    /** Taps the tab's row as a user does. */
    public static void tapRow(BatchDetailsTestsFragment tab, int row) {
        // The list is laid out at 1000x2000 first so that getChildAt(row) returns a view to click.
        tab.rv_tests.measure(0, 0);
        tab.rv_tests.layout(0, 0, 1000, 2000);
        tab.rv_tests.getChildAt(row).performClick();
    }

    /**
     * The committed tutor 5 session matches the batch's ownerId, which is what shows the owner's
     * controls.
     */
    BatchDetailsActivity openTutor() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        return Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
    }

    /** The owner sees the batch's tests, newest first, and assigns a new one: the wizard opens for the batch. */
    @Test
    public void theOwnerSeesTheBatchsTestsAndAssignsOne() {
        seedBatch(2);
        BatchDetailsActivity screen = openTutor();
        BatchDetailsTestsFragment tab = loaded(screen, 2);
        assertEquals(View.VISIBLE, tab.rl_tests_present.getVisibility());
        tab.rv_tests.measure(0, 0);
        tab.rv_tests.layout(0, 0, 1000, 2000);
        // The offline test is row 0 even though it was seeded second. Its startTime is later than
        // the online test's endTime, and the list shows newest first.
        assertEquals("Optics paper", ((android.widget.TextView) tab.rv_tests.getChildAt(0).findViewById(R.id.tv_test_name)).getText().toString());
        // The expected text is formatted with the same pattern in the JVM's default zone, so it
        // matches wherever the test runs.
        assertEquals("Starts at " + new java.text.SimpleDateFormat("hh:mm a, dd MMM yyyy").format(java.util.Date.from(java.time.Instant.parse("2030-01-02T10:00:00Z"))),
                ((android.widget.TextView) tab.rv_tests.getChildAt(0).findViewById(R.id.tv_test_time)).getText().toString());

        // The header's add button starts the test wizard with the batch, identified by code
        // "phy11", as its extra.
        screen.findViewById(R.id.button_add_test_header).performClick();
        Intent wizard = shadowOf(screen).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.createtest.CreateTestActivity", wizard.getComponent().getClassName());
        assertEquals("phy11", wizard.<co.valmera.app.data.model.base.BatchBaseModel>getParcelableExtra("param_batch_details").getBatchCode());
    }

    /** A batch without students cannot get a test: the owner is asked to add students first. */
    @Test
    public void aBatchWithoutStudentsAsksToAddStudents() {
        seedBatch(0);
        BatchDetailsActivity screen = openTutor();
        // showAssignTestFlow is called directly. With zero students it shows a dialog instead of
        // opening the wizard.
        loaded(screen, 2).showAssignTestFlow("BUTTON");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        // The dialog's positive button leads to adding students.
        dialog.findViewById(R.id.b_message_positive).performClick();
        assertEquals("co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A student's tab lists the batch's tests that are for the student (all its students', or those picking the student), not
     * one picked for another student; the student attempts an online test: its link opens the web test; a search keeps the
     * matching test.
     */
    @Test
    public void aStudentAttemptsAnOnlineTestAndSearches() {
        seedBatch(1);
        // A type 1 session is committed before the student screen is built.
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 2).commit();
        // The generated id of this student record, me, is used in selectedIds below.
        int me = seed("students", "userId", server.records("users").get(0).get("id"), "name", "Ravi Kumar", "batchIds", json("[7]")).get("id").getAsInt();
        // This test picks only student 1, so it should not appear for this student. The expected
        // count of 3 is the later test plus the two batch-wide ones.
        seed("tests", "batchId", 7, "batchCode", "phy11", "testName", "Waves paper", "testType", 1, "startTime", "2030-01-03T10:00:00.000Z", "selectedIds", json("[1]"));
        seed("tests", "batchId", 7, "batchCode", "phy11", "testName", "Sound paper", "testType", 1, "startTime", "2030-01-04T10:00:00.000Z", "selectedIds", json("[1, " + me + "]"));
        StudentBatchDetailsActivity screen = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        BatchDetailsTestsFragment tab = loaded(screen, 3);
        // The test picking this student has the latest start, so it comes first.
        assertEquals("Sound paper", ((TestBaseModel) tab.presenter.getTests().get(0)).getTestName());
        assertEquals(View.GONE, tab.btn_add_test.getVisibility());
        // Row 2 is the online quiz, ordered after the two later tests. onTestAttempt is called
        // with its model directly.
        tab.onTestAttempt((TestBaseModel) tab.presenter.getTests().get(2));
        // Opening the web test happens after the call returns, so the test polls for the started
        // activity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.student.testdetails.givetest.WebTestActivity", test.getComponent().getClassName());
        assertEquals("http://127.0.0.1/test_pages/1", test.getStringExtra("PARAM_URL"));

        // The search view is expanded before the query is set. loaded(screen, 1) waits until only
        // the matching offline test remains.
        tab.search_view.setIconified(false);
        tab.search_view.setQuery("optics", false);
        loaded(screen, 1);
        // The query reaches the server as the _q parameter of GET /tests.
        assertEquals(true, server.requests().stream().anyMatch(r -> r.startsWith("GET /tests?") && r.contains("_q=optics")));
    }
}
