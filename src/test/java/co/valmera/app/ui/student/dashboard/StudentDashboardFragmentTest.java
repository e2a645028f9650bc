/*
 * Robolectric test of the reports tab in a student's home. Student 12 is in batches 7 and 8, with
 * one offline test marked in each batch and one online result. The test checks the result count,
 * the chosen batch, the performance chart, switching to the online sort, and that a refresh right
 * after loading does not fetch again. reports() scans the home's fragments and returns null until
 * the tab has been created.
 */
package co.valmera.app.ui.student.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.gca.R;

public class StudentDashboardFragmentTest extends AppTest {

    /**
     * The reports tab of a student's home: the number of results and the first batch's offline tests with the
     * performance line (the marks the tutor entered for the offline tests the app assigned, one of them as absent); the
     * online sort shows the online ones; a pull right after loading does not fetch again.
     */
    @Test
    public void theReportsTabShowsTheFirstBatchsResults() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        seed("home_tabs", "userType", 1, "screen", "SCREEN_REPORTS", "name", "Reports");
        // The batchIds order makes batch 7, Physics XI, the first batch and so the one selected.
        seed("students", "id", 12, "name", "Ravi Kumar", "batchIds", JsonParser.parseString("[7, 8]"));
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11");
        seed("batches", "id", 8, "name", "Chemistry XII", "batchCode", "chem12");
        // Test 1 in batch 7 has 30 of 40 marks, which the chart shows as 75.
        seed("tests", "id", 1, "userId", 5, "batchId", 7, "batchCode", "phy11", "testType", 1, "testName", "Optics paper", "maxMarks", 40,
                "startTime", "2030-01-02T10:00:00.000Z");
        seed("test_marks", "batchTestId", 1, "studentId", 12, "name", "Ravi Kumar", "marks", 30, "isPresent", 1);
        seed("tests", "id", 3, "userId", 5, "batchId", 8, "batchCode", "chem12", "testType", 1, "testName", "Acids", "maxMarks", 20);
        // Test 3 in batch 8 has null marks and isPresent 0, so the student was absent.
        seed("test_marks", "batchTestId", 3, "studentId", 12, "name", "Ravi Kumar", "marks", JsonNull.INSTANCE, "isPresent", 0);
        // The online result, 45 of 50, is plotted as 90 under the online sort.
        seed("test_results", "studentId", 12, "batchCode", "phy11", "testName", "Kinematics quiz", "testType", 2, "scoredMarks", 45, "maxMarks", 50);
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        waitFor(() -> reports(home) != null && reports(home).testsAdapter != null && reports(home).testsAdapter.getItemCount() == 1);
        StudentDashboardFragment tab = reports(home);

        // Three results in all: the two offline tests and the online one.
        assertEquals("3", tab.tv_num_tests.getText().toString());
        assertEquals("Physics XI", tab.tv_selected_batch.getText().toString());
        assertEquals("Optics paper", tab.testsAdapter.items.get(0).getTestName());
        // Only batch 7's offline test is plotted: 30 / 40 × 100 = 75.
        assertArrayEquals(new float[]{75f}, tab.lc_performance.getValues(), 0.01f);

        tab.sortMenu.getMenu().performIdentifierAction(R.id.sort_option_online, 0);
        assertEquals("Kinematics quiz", tab.testsAdapter.items.get(0).getTestName());
        assertArrayEquals(new float[]{90f}, tab.lc_performance.getValues(), 0.01f);

        // The GET /test_results requests are counted before the refresh, so an equal count
        // afterwards shows that nothing was fetched again.
        long loads = server.requests().stream().filter(r -> r.startsWith("GET /test_results")).count();
        tab.refreshTests();
        assertEquals(false, tab.swipe_refresh_layout.isRefreshing());
        assertEquals(loads, server.requests().stream().filter(r -> r.startsWith("GET /test_results")).count());
    }

    static StudentDashboardFragment reports(StudentHomeActivity home) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof StudentDashboardFragment) return (StudentDashboardFragment) f;
        return null;
    }
}
