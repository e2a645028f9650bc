package co.valmera.app.ui.tutor.home.timetable;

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
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.gca.R;

public class TimetableTest extends AppTest {

    /** The tutor's timetable tab: today's classes and events by time; its FAB creates an event. */
    @Test
    public void theTimetableTabShowsTodaysClassesAndEventsAndItsFabCreatesAnEvent() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", 3, "screen", "SCREEN_TIMETABLE", "name", "Timetable");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        seed("timings", "batchId", 7, "batchName", "Physics XI", "day", weekDay, "start", "16:00:00", "end", "17:00:00", "subjectName", "Physics");
        seed("timings", "batchId", 7, "batchName", "Physics XI", "day", (weekDay + 1) % 7, "start", "16:00:00", "end", "17:00:00", "subjectName", "Physics");
        seed("events", "name", "Parents meeting", "date", today, "startTime", "09:30:00");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 2);
        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        TimeTableFragment timetable = (TimeTableFragment) home.pagerAdapter.getItem(1);
        RecyclerView list = timetable.rv_timetable;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        assertEquals("Parents meeting", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Physics", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());

        home.fab_home.performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        while (create != null && !CreateEventActivity.class.getName().equals(create.getComponent().getClassName()))
            create = shadowOf(home).getNextStartedActivity();
        assertEquals(false, create.getBooleanExtra("PARAM_IS_UPDATING", true));
    }

    @Test
    public void anEventNeedsANameAndIsSavedForItsDate() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        CreateEventActivity screen = Robolectric.buildActivity(CreateEventActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreateEventActivity.class).putExtra("PARAM_IS_UPDATING", false)).setup().get();
        screen.findViewById(R.id.b_save_event).performClick();
        assertEquals("Enter the event name", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_event_name)).setText("Parents meeting");
        screen.findViewById(R.id.b_save_event).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Parents meeting", server.records("events").get(0).get("name").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime()),
                server.records("events").get(0).get("date").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
