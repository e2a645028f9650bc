/*
 * Exercises the tutor attendance screen as it is reached from the batch screen's attendance tab.
 * seedBatch builds a batch with two students and two classes on today's weekday, and
 * openFromTheBatchTab clicks a class row and replays the started intent once the list is loaded.
 * mark and save tick a student's radio button and confirm through the bottom sheet, and present
 * reads back the isPresent value the mock server stored. The tests cover a separate sheet per
 * class, updates that send only the changed marks, topics, and a co-owner refused for lacking
 * permission.
 */
package co.valmera.app.ui.tutor.attendance;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.gca.R;

public class AttendanceActivityTest extends AppTest {

    /** Batch 7 of tutor 5 with Ravi (21) and Meena (22) and two classes today, 9 AM and 3 PM, as the class screen stores them; co-owners may mark or not. */
    private void seedBatch(int coownerAttendance) {
        // The coowner argument becomes attendancePermission, so 0 blocks non-owner tutors from
        // marking. The only tab is Attendance, at position 1, which is why page 1 of the pager is
        // the attendance tab.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "ownerPremiumStatus", 1, "createdDate", "2024-06-01T00:00:00.000Z",
                "batchCoownerSettings", JsonParser.parseString("{\"attendancePermission\": " + coownerAttendance + "}"),
                "tabs", json("[{\"tabId\": 2, \"label\": \"Attendance\", \"position\": 1, \"isActive\": 1}]"));
        seed("students", "id", 21, "name", "Ravi Kumar", "batchIds", json("[7]"));
        seed("students", "id", 22, "name", "Meena Shah", "batchIds", json("[7]"));
        // Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6 and puts
        // both classes on today. The morning class comes first, then the afternoon one.
        for (String[] time : new String[][]{{"09:00:00", "10:00:00"}, {"15:00:00", "16:00:00"}})
            seed("timings", "batchId", 7, "batchName", "Physics XI", "day", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, "start", time[0],
                    "end", time[1], "subjectId", 1, "subjectName", "Physics", "facultyId", 5, "facultyName", "Asha Rao");
    }

    /** The batch screen's attendance tab lists today's classes; the class of the row opens its sheet. */
    private AttendanceActivity openFromTheBatchTab(int row) {
        BatchDetailsActivity batch = Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // Waits for the pager's adapter and for the classes list to be in the view tree before
        // switching pages. Without the wait, setCurrentItem or the list lookup could act on
        // nothing.
        waitFor(() -> ((ViewPager) batch.findViewById(R.id.view_pager_batch_details)).getAdapter() != null && batch.findViewById(R.id.ll_classes) != null);
        ((ViewPager) batch.findViewById(R.id.view_pager_batch_details)).setCurrentItem(1);
        // Two rows, one per seeded timing.
        waitFor(() -> ((LinearLayout) batch.findViewById(R.id.ll_classes)).getChildCount() == 2);
        ((LinearLayout) batch.findViewById(R.id.ll_classes)).getChildAt(row).performClick();
        AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        // The mark button shows only once the class's state is known, and the fragment must also
        // report refreshed, so both conditions are waited on.
        waitFor(() -> screen.button_attendance.getVisibility() == View.VISIBLE && screen.attendanceFragment.isRefreshed());
        return screen;
    }

    private static void mark(AttendanceActivity screen, int row, int radio) {
        RecyclerView list = screen.findViewById(R.id.rv_attendance);
        // Robolectric does not lay views out by itself. Without this measure and layout, no view
        // holders are bound and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(radio).performClick();
    }

    private void save(AttendanceActivity screen) {
        screen.button_attendance.performClick();
        // The mark button opens a bottom-sheet dialog, and its save button is what sends the
        // marks.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_bottom_sheet_save).performClick();
    }

    /**
     * Returns the first stored isPresent for the student, or -1 when the server holds no record
     * for them.
     */
    private int present(int studentId) {
        for (JsonObject mark : server.records("attendances"))
            if (mark.get("studentId").getAsInt() == studentId) return mark.get("isPresent").getAsInt();
        return -1;
    }

    /** Each of today's classes has its own sheet, with its subject and times, and its own marks in the students' histories. */
    @Test
    public void theOwnerMarksEachOfTodaysClassesOnItsOwnSheet() {
        // Tutor 5 is the batch owner, so the co-owner permission does not apply.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch(0);
        AttendanceActivity screen = openFromTheBatchTab(0);
        assertEquals("Mark attendance", screen.button_attendance.getText().toString());
        // Both seeded students are counted.
        assertEquals("2", screen.tv_students_total.getText().toString());

        // Only Meena (row 1) is ticked present. Ravi is left untouched, yet a record is still sent
        // for him, stored as absent (0).
        mark(screen, 1, R.id.radio_button_present);
        save(screen);
        // Both records must arrive and the button must switch to its update label before the
        // counts are checked.
        waitFor(() -> server.records("attendances").size() == 2 && "Update attendance".contentEquals(screen.button_attendance.getText()));
        assertEquals(0, present(21));
        assertEquals(1, present(22));
        // The counter settles at "1", matching the single present mark.
        waitFor(() -> "1".contentEquals(screen.tv_students.getText()));

        // Opening the second row gives the 3 PM class its own sheet, still unmarked despite the
        // morning's records.
        AttendanceActivity afternoon = openFromTheBatchTab(1);
        assertEquals("Mark attendance", afternoon.button_attendance.getText().toString());
        assertEquals("Physics", ((TextView) afternoon.findViewById(R.id.tv_subject)).getText().toString());
        // The afternoon row's times end with its 16:00:00 end, shown as 04:00 PM.
        assertTrue(((TextView) afternoon.findViewById(R.id.id_tv_timimgs)).getText().toString().endsWith(",04:00 PM"));
        mark(afternoon, 0, R.id.radio_button_present);
        save(afternoon);
        // Two records per class, four in all.
        waitFor(() -> server.records("attendances").size() == 4);
        StringBuilder ravi = new StringBuilder();
        for (JsonObject mark : server.records("attendances"))
            if (mark.get("studentId").getAsInt() == 21) ravi.append(mark.get("startTime").getAsString()).append(" ").append(mark.get("isPresent").getAsInt()).append(";");
        // Ravi's morning record (absent) and afternoon record (present) are kept apart by their
        // start times, in saving order.
        assertEquals("09:00:00 0;15:00:00 1;", ravi.toString());
    }

    /** Updating sends only the changed marks; an empty topic is refused, a new one is saved with the marks. */
    @Test
    public void anUpdateSendsTheChangedMarksAndSavesTheTopic() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch(0);
        // A prior absent mark for Ravi in the morning class. The classId is read from the server's
        // first timing record, and the date is today in yyyy-MM-dd, so the sheet opens as already
        // marked.
        seed("attendances", "batchId", 7, "studentId", 21, "classId", server.records("timings").get(0).get("classId"), "attendanceDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "isPresent", 0);
        AttendanceActivity screen = openFromTheBatchTab(0);
        assertEquals("Update attendance", screen.button_attendance.getText().toString());

        // Saving a topic updates the existing record instead of adding one.
        screen.saveTopic("Vectors");
        waitFor(() -> server.records("attendances").get(0).has("topicName"));
        assertEquals("Vectors", server.records("attendances").get(0).get("topicName").getAsString());
        mark(screen, 0, R.id.radio_button_present);
        save(screen);
        // Changing Ravi to present updates his record in place, and the count stays at one because
        // Meena's unchanged state sends nothing.
        waitFor(() -> present(21) == 1);
        assertEquals(1, server.records("attendances").size());

        screen.tv_add_topic.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog dialog = (co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog)
                screen.getSupportFragmentManager().findFragmentByTag(co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog.TAG);
        // An empty input reaches the positive button, which must refuse it with a snackbar rather
        // than close silently.
        dialog.setInputText("");
        dialog.getView().findViewById(R.id.b_link_positive).performClick();
        assertEquals("Empty topic name !!", ((android.widget.TextView) screen.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void aCoownerWithoutTheAttendancePermissionCannotMark() {
        // Tutor 6 is not the owner (5), and the batch is seeded with permission 0.
        session(3, "Ravi Iyer").putInt("PREF_KEY_TUTOR_ID", 6).commit();
        seedBatch(0);
        AttendanceActivity screen = openFromTheBatchTab(0);
        screen.button_attendance.performClick();
        // The refusal is a toast with the faculty access error, and no attendance record is
        // created.
        assertEquals(screen.getString(R.string.faculty_access_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.records("attendances").size());
    }
}
