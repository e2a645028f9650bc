/*
 * Covers a batch's class timings across three screens: the list, the add form and the edit form.
 * `batchIntent` gives every screen the same batch extras (code phy11, id 7, course 2, owner 5),
 * and `seedBatch` stores that batch with one subject for tutor 5. The tests then check the list's
 * rows and the screens it starts, the records a new class creates, and an edit that changes only
 * the faculty.
 */
package co.valmera.app.ui.tutor.createclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity;
import co.valmera.app.utils.Analytics;
import co.valmera.gca.R;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;

/** A batch's class timings: listed (BatchTimingActivity), added (CreateClassActivity) and edited (UpdateClassActivity). */
public class ClassTimingsTest extends AppTest {

    private Intent batchIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PARAM_BATCH_CODE", "phy11").putExtra("PARAM_BATCH_ID", 7)
                .putExtra("PARAM_COURSE_ID", 2).putExtra("PARAM_BATCH_OWNER_UID", 5).putExtra("PARAM_BATCH_OWNER_NAME", "Asha Rao");
    }

    /**
     * The batch has exactly one subject, which the add form picks by itself.
     */
    private void seedBatch() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "subjects", json("[{\"id\": 1, \"name\": \"Physics\"}]"));
    }

    @Test
    public void theTimingsScreenListsTheBatchsClassesAndLetsTheOwnerAddAndEditThem() {
        seedBatch();
        // The stored times are "HH:mm:ss" strings, and day 1 is the timing that the list shows as
        // Monday.
        seed("timings", "id", 3, "batchId", 7, "day", 1, "start", "16:00:00", "end", "17:00:00", "subjectName", "Physics", "facultyName", "Asha Rao");
        BatchTimingActivity screen = Robolectric.buildActivity(BatchTimingActivity.class, batchIntent(BatchTimingActivity.class)
                .putExtra("PARAM_HAS_EDIT_PERM", 1)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_timings);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Under Robolectric the list is not laid out on its own, so it is measured and laid out by
        // hand; otherwise the view holder lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        assertEquals("Monday", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_timing_day)).getText().toString());

        // Tapping a row starts the edit screen with that row's Timing, so the edit intent must
        // carry id 3.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateClassActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, ((Timing) edit.getParcelableExtra("PARAM_TIMING")).getId());
        screen.findViewById(R.id.b_add_timing).performClick();
        assertEquals(CreateClassActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With PARAM_IS_STUDENT and no edit permission, the add button is hidden.
        BatchTimingActivity student = Robolectric.buildActivity(BatchTimingActivity.class, batchIntent(BatchTimingActivity.class)
                .putExtra("PARAM_IS_STUDENT", true)).setup().get();
        assertEquals(View.GONE, student.findViewById(R.id.b_add_timing).getVisibility());
    }

    @Test
    public void aClassIsAddedOnTheChosenDaysWithTheBatchsOnlySubjectAndFaculty() {
        seedBatch();
        CreateClassActivity screen = Robolectric.buildActivity(CreateClassActivity.class, batchIntent(CreateClassActivity.class)).setup().get();
        // The subject loads asynchronously; with one subject on the batch it is selected without
        // any tap.
        waitFor(() -> screen.presenter.getSelectedSubject() != null);
        assertEquals("Physics", ((TextView) screen.findViewById(R.id.tv_select_subject)).getText().toString());

        // Done with no day selected is refused with a toast and saves nothing.
        screen.onDoneClicked();
        assertEquals("Select at least one day for Class", ShadowToast.getTextOfLatestToast());
        // Monday and Wednesday are picked, so one save stores one record per day; that is why two
        // timings are awaited.
        screen.findViewById(R.id.monText).performClick();
        screen.findViewById(R.id.wedText).performClick();
        screen.onDoneClicked();
        waitFor(() -> server.records("timings").size() == 2);
        JsonObject monday = server.records("timings").get(0);
        // The records keep the order of the days, and Monday is stored as day 1.
        assertEquals(1, monday.get("day").getAsInt());
        assertEquals("Physics", monday.get("subjectName").getAsString());
        assertEquals("Asha Rao", monday.get("facultyName").getAsString());
        // The batch name is taken from the seeded batch, because the intent carries only the
        // batch's code and id.
        assertEquals("Physics XI", monday.get("batchName").getAsString());
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aTimingIsSavedWithTheFacultyPicked() {
        seedBatch();
        seed("timings", "id", 3, "batchId", 7, "day", 1, "start", "16:00:00", "end", "17:00:00", "subjectId", 1, "subjectName", "Physics",
                "facultyId", 5, "facultyName", "Asha Rao");
        Timing timing = new Gson().fromJson(server.record("timings", 3), Timing.class);
        UpdateClassActivity screen = Robolectric.buildActivity(UpdateClassActivity.class, batchIntent(UpdateClassActivity.class)
                .putExtra("PARAM_TIMING", timing)).setup().get();
        // The stored "16:00:00" is shown in 12-hour form as "04:00 PM".
        assertEquals("04:00 PM", ((TextView) screen.findViewById(R.id.tv_start_date)).getText().toString());

        java.util.ArrayList<NameId> faculties = new java.util.ArrayList<>();
        faculties.add(new NameId("Ravi Iyer", 9));
        // The result is handed to the screen directly, as if the faculty picker had returned; the
        // request code 1234 is passed as is, and the Faculty type marks the selected item as a
        // faculty.
        screen.onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("param_add_option_type", Analytics.AddOptionType.Faculty)
                .putParcelableArrayListExtra("param_selectable_list", faculties).putExtra("param_selected_item", faculties.get(0)));
        screen.onDoneClicked();
        waitFor(screen::isFinishing);
        assertEquals("Ravi Iyer", server.record("timings", 3).get("facultyName").getAsString());
        assertEquals(9, server.record("timings", 3).get("facultyId").getAsInt());
        // The start time goes back to the server in its stored "HH:mm:ss" form, unchanged by the
        // 12-hour display.
        assertEquals("16:00:00", server.record("timings", 3).get("start").getAsString());
    }
}
