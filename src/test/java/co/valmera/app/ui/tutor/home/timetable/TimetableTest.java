/*
 * Checks the timetable tab for a tutor and a student, and the event form that the tutor's FAB
 * opens. Records are seeded relative to the device's today. at gives test times in the server's
 * UTC form, and test adds an online test of batch 7. rows waits for the list to hold the expected
 * count and lays it out, and name reads a row's title. The list orders the day's classes, events
 * and tests by time, so each test asserts both the order and what is left out.
 */
package co.valmera.app.ui.tutor.home.timetable;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.gca.R;

public class TimetableTest extends AppTest {

    /** Today (days later) at that hour on this device, in the server's form, as the test wizard's times are kept. */
    static String at(int days, int hour) {
        // The hour is set on the device's own calendar and then formatted in UTC, so an hour of 11
        // is stored as the UTC instant of 11:00 local; the tab shows it back as "11:00 AM".
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        server.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return server.format(time.getTime());
    }

    /** An online test of batch 7 (Physics XI) as the wizard assigns it, from hour to hour of the day, for some of its students. */
    void test(String name, int day, int from, int to, Object... students) {
        Object[] fields = {"userId", 5, "batchId", 7, "batchCode", "phy11", "batchName", "Physics XI", "testName", name, "testType", 2,
                "onlineTestType", 1, "startTime", at(day, from), "endTime", at(day, to)};
        // The student fields come in as extra name-and-value pairs and are copied after the fixed
        // fields, so seed gets one flat list, as in the "unselectedIds" and "selectedIds" calls
        // below.
        Object[] all = java.util.Arrays.copyOf(fields, fields.length + students.length);
        System.arraycopy(students, 0, all, fields.length, students.length);
        seed("tests", all);
    }

    static RecyclerView rows(TimeTableFragment timetable, int count) {
        RecyclerView list = timetable.rv_timetable;
        // Waiting for the exact count, not just a non-empty list, keeps rows from being read by
        // position before every record has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // The fixed layout makes view holders exist for the rows read by position.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        return list;
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The tutor's timetable tab: today's classes, events and tests by time (a test opens from it); its FAB creates an event. */
    @Test
    public void theTimetableTabShowsTodaysClassesAndEventsAndItsFabCreatesAnEvent() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", 3, "screen", "SCREEN_TIMETABLE", "name", "Timetable");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6, as the timings are
        // seeded. The second timing uses (weekDay + 1) % 7, which is tomorrow and wraps 6 to 0; it
        // must not show.
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        seed("timings", "batchId", 7, "batchName", "Physics XI", "day", weekDay, "start", "16:00:00", "end", "17:00:00", "subjectName", "Physics");
        seed("timings", "batchId", 7, "batchName", "Physics XI", "day", (weekDay + 1) % 7, "start", "16:00:00", "end", "17:00:00", "subjectName", "Physics");
        seed("events", "name", "Parents meeting", "date", today, "startTime", "09:30:00");
        test("Motion quiz", 0, 11, 12);
        // Vectors quiz is tomorrow (day 1), so of the two tests only Motion quiz is listed.
        test("Vectors quiz", 1, 11, 12);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 2);
        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        TimeTableFragment timetable = (TimeTableFragment) home.pagerAdapter.getItem(1);
        RecyclerView list = rows(timetable, 3);
        // The three rows come in time order: the event at 09:30, the test from 11 to 12, then the
        // class at 16:00.
        assertEquals("Parents meeting", name(list, 0));
        assertEquals("Motion quiz", name(list, 1));
        assertEquals("11:00 AM - 12:00 PM", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Physics", name(list, 2));

        home.fab_home.performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        // The FAB click may queue other launches first, so the queue is read until the
        // CreateEventActivity launch. That launch must be for a new event, not an update.
        while (create != null && !CreateEventActivity.class.getName().equals(create.getComponent().getClassName()))
            create = shadowOf(home).getNextStartedActivity();
        assertEquals(false, create.getBooleanExtra("PARAM_IS_UPDATING", true));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The test row's launch does not happen at once, so it is waited on with peek before it is
        // taken.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.student.cms.instructions.InstructionsActivity", opened.getComponent().getClassName());
        // The instructions screen gets the id of the first stored test, Motion quiz.
        assertEquals(server.records("tests").get(0).get("id").getAsInt(), opened.getIntExtra("PARAM_TEST_ID", -1));
    }

    /** A student's timetable: the day's classes of the student's batch and the day's tests for the student, not those for others. */
    @Test
    public void aStudentsTimetableListsTheDaysTestsForTheStudent() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        seed("home_tabs", "userType", 1, "screen", "SCREEN_TIMETABLE", "name", "Timetable");
        // The student record is tied to the session's user, the first user record, which makes
        // student 12 the signed-in student.
        seed("students", "id", 12, "userId", server.records("users").get(0).get("id"), "name", "Ravi Kumar", "batchIds", json("[7]"));
        seed("students", "id", 13, "name", "Meena Shah", "batchIds", json("[7]"));
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        seed("timings", "batchId", 7, "batchName", "Physics XI", "day", weekDay, "start", "16:00:00", "end", "17:00:00", "subjectName", "Physics");
        // Chemistry XII is batch 8, which the student is not in, so its class is left out even
        // though it is today.
        seed("timings", "batchId", 8, "batchName", "Chemistry XII", "day", weekDay, "start", "15:00:00", "end", "16:00:00", "subjectName", "Chemistry");
        // Motion quiz excludes only student 13, so student 12 still gets it. Vectors quiz is
        // selected for student 13 alone, so student 12 does not.
        test("Motion quiz", 0, 11, 12, "unselectedIds", json("[13]"));
        test("Vectors quiz", 0, 13, 14, "selectedIds", json("[13]"));

        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 1);
        RecyclerView list = rows((TimeTableFragment) home.pagerAdapter.getItem(0), 2);
        // Motion quiz at 11 comes before the Physics class at 16, which gives the two rows in this
        // order.
        assertEquals("Motion quiz", name(list, 0));
        assertEquals("Physics", name(list, 1));
    }

    @Test
    public void anEventNeedsANameAndIsSavedForItsDate() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        CreateEventActivity screen = Robolectric.buildActivity(CreateEventActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreateEventActivity.class).putExtra("PARAM_IS_UPDATING", false)).setup().get();
        screen.findViewById(R.id.b_save_event).performClick();
        // Saving with an empty name shows this toast and stores nothing.
        assertEquals("Enter the event name", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_event_name)).setText("Parents meeting");
        screen.findViewById(R.id.b_save_event).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Parents meeting", server.records("events").get(0).get("name").getAsString());
        // The event is stored with today's date in yyyy-MM-dd form when no date is picked on the
        // form, and the screen returns RESULT_OK as it finishes.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime()),
                server.records("events").get(0).get("date").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
