/*
 * Robolectric test that opens a student's batch details, moves to its attendance tab, and checks
 * the counts, the class list and the feedback flow against seeded attendance records. day() builds
 * dates relative to today, so the seeded classes fall in the current or the previous month on any
 * run date. tab() scans the activity's fragments and returns null until the pager has created the
 * attendance fragment, so the waits call it repeatedly.
 */
package co.valmera.app.ui.student.attendance;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.attendance.feedback.PostFeedbackFragment;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.gca.R;

public class StudentAttendanceFragmentTest extends AppTest {

    /**
     * Returns the given day of the month, monthsBack months before now, as yyyy-MM-dd. For
     * example, day(1, 3) on 15 March gives the 3rd of February. Locale.US keeps the digits ASCII.
     */
    private static String day(int monthsBack, int day) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -monthsBack);
        date.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    /**
     * A student's attendance tab: this month's classes (latest first) with the month's and overall counts; a class
     * attended takes feedback: no stars is refused, four stars with a remark reach the server.
     */
    @Test
    public void aStudentSeesTheMonthsAttendanceAndRatesAClass() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // The batch has one tab configured, attendance, at position 1, which is why the pager is
        // later moved to item 1.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "ownerPremiumStatus", 1, "createdDate", "2024-06-01T00:00:00.000Z",
                "tabs", json("[{\"tabId\": 2, \"label\": \"Attendance\", \"position\": 1, \"isActive\": 1}]"));
        // Student 12 has three classes: absent on the 1st and present on the 2nd (record 40) this
        // month, and present last month. The record for student 13 must not count. That gives 2
        // attended of 3 overall, and 1 of 2, or 50%, this month.
        seed("attendances", "batchId", 7, "studentId", 12, "attendanceDate", day(0, 1), "isPresent", 0, "rating", 0, "subjectName", "Physics");
        seed("attendances", "id", 40, "batchId", 7, "studentId", 12, "attendanceDate", day(0, 2), "isPresent", 1, "rating", 0, "subjectName", "Physics",
                "topicName", "Vectors", "facultyName", "Asha Rao");
        seed("attendances", "batchId", 7, "studentId", 12, "attendanceDate", day(1, 3), "isPresent", 1, "rating", 5);
        seed("attendances", "batchId", 7, "studentId", 13, "attendanceDate", day(0, 2), "isPresent", 1, "rating", 0);

        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // The fragment and its adapter must exist before the pager is moved, or the wait below
        // could read a missing tab.
        waitFor(() -> tab(batch) != null && tab(batch).adapter != null);
        ((androidx.viewpager.widget.ViewPager) batch.findViewById(R.id.view_pager_batch_details)).setCurrentItem(1);
        // Two items means that only this month's classes for student 12 are listed.
        waitFor(() -> tab(batch).adapter.getItemCount() == 2);
        StudentAttendanceFragment tab = tab(batch);
        assertEquals("2", tab.tv_num_classes_attended.getText().toString());
        assertEquals("3", tab.tv_num_total_classes.getText().toString());
        assertEquals("1 / 2", tab.tv_this_month_attendance_ratio.getText().toString());
        assertEquals("Attendance this month (50%)", tab.ll_this_month.getText().toString());

        RecyclerView list = tab.rv_attendance;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 0 is the latest class, the 2nd, which was attended, so the absent marker is
        // hidden and the feedback prompt is shown.
        RecyclerView.ViewHolder latest = list.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, latest.itemView.findViewById(R.id.tv_absent).getVisibility());
        assertEquals(" • Submit Feedback", ((android.widget.TextView) latest.itemView.findViewById(R.id.tv_feedback_rating)).getText().toString());
        latest.itemView.performClick();
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag(PostFeedbackFragment.TAG) != null);
        PostFeedbackFragment feedback = (PostFeedbackFragment) tab.getChildFragmentManager().findFragmentByTag(PostFeedbackFragment.TAG);
        assertEquals("Topic - Vectors", feedback.tv_topic.getText().toString());

        // Submitting with no stars is refused with a toast, and nothing reaches record 40.
        feedback.b_done.performClick();
        assertEquals("Select Rating", ShadowToast.getTextOfLatestToast());
        // Pending main-thread work from the refused submit is run before the rating is set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        feedback.rating_bar.setRating(4);
        feedback.et_feedback.setText("Clear");
        feedback.b_done.performClick();
        // The save is asynchronous, so record 40 is polled until it holds 4 stars.
        waitFor(() -> server.record("attendances", 40).get("rating").getAsInt() == 4);
        assertEquals("Clear", server.record("attendances", 40).get("feedback").getAsString());
    }

    private static StudentAttendanceFragment tab(StudentBatchDetailsActivity batch) {
        for (Fragment f : batch.getSupportFragmentManager().getFragments())
            if (f instanceof StudentAttendanceFragment) return (StudentAttendanceFragment) f;
        return null;
    }
}
