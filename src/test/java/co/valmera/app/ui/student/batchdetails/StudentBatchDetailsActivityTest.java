/*
 * Robolectric test of a batch's details as a student sees them. The batch is seeded with two
 * configured tabs, one timing, and notices for this batch and for another one. The test checks the
 * tab strip, the overview fragment in its read-only form, and that the link to view all timings
 * starts the timing screen with the student flag set.
 */
package co.valmera.app.ui.student.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment;
import co.valmera.gca.R;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;

public class StudentBatchDetailsActivityTest extends AppTest {

    @Test
    public void aStudentSeesTheBatchTabsAndItsTimingsReadOnly() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // Two configured tabs plus the leading one give three tabs, with the configured labels at
        // positions 1 and 2 in their position order.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "ownerPremiumStatus", 1, "courseName", "Class 11",
                "createdDate", "2024-06-01T00:00:00.000Z", "tabs", json("[{\"tabId\": 3, \"label\": \"Announcements\", \"position\": 1}, {\"tabId\": 8, \"label\": \"Live Classes\", \"position\": 2}]"));
        seed("timings", "batchId", 7, "day", 3, "start", "10:00:00", "end", "11:00:00", "subjectName", "Physics", "facultyName", "Asha Rao");
        seed("notices", "batchCode", "phy11", "description", "Test on Friday", "tutorName", "Asha Rao", "time", "2024-06-01T10:00:00.000Z");
        // This notice belongs to batch chem12, so it must not appear in phy11's overview.
        seed("notices", "batchCode", "chem12", "description", "Lab closed", "tutorName", "Asha Rao", "time", "2024-06-02T10:00:00.000Z");

        StudentBatchDetailsActivity screen = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        waitFor(() -> ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabCount() == 3);
        assertEquals("Announcements", ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).getText().toString());
        assertEquals("Live Classes", ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).getText().toString());
        // The live-classes fragment is looked up with the tutor test's live() helper, which shows
        // that the tab's fragment was created.
        assertEquals(true, co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.live(screen) != null);
        assertEquals("Physics XI", ((android.widget.TextView) screen.findViewById(R.id.tv_toolbar_batch_name)).getText().toString());

        // The fragment at index 0 is cast to OverviewFragment, so the overview must be the first
        // fragment the activity adds.
        OverviewFragment overview = (OverviewFragment) screen.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> overview.rv_batches.getAdapter() != null);
        assertEquals(1, overview.rv_batches.getAdapter().getItemCount());
        // The students list and the edit control are hidden for a student, which keeps the
        // overview read-only.
        assertEquals(View.GONE, overview.ll_students.getVisibility());
        assertEquals(View.GONE, overview.ctwib_edit_batch_details.getVisibility());
        assertEquals("Test on Friday", overview.tv_announcement_text.getText().toString());
        // The notice's time is shown as day, short month and year after the tutor's name.
        assertEquals("By Asha Rao, 01 Jun 2024", overview.tv_announcement_details.getText().toString());

        overview.tv_view_all_batch.performClick();
        Intent timings = shadowOf(screen).getNextStartedActivity();
        // The component is compared by its class name as a string.
        assertEquals("co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity", timings.getComponent().getClassName());
        // The false default means a missing extra fails the assertion.
        assertEquals(true, timings.getBooleanExtra("PARAM_IS_STUDENT", false));
    }
}
