/*
 * Checks the screen that lets a tutor pick students from batches handed to it in the intent, with
 * no server involved. Two batches are parsed from JSON with Gson, and student 22 belongs to both.
 * The screen must list the two batches and hand each student back only once in its OK result.
 */
package co.valmera.app.ui.tutor.composemessage.selectstudents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

public class SelectStudentFromBatchesActivityTest extends AppTest {

    /** The composer's batches with their students: a student picked (once, though in two batches) is handed back. */
    @Test
    public void aStudentPickedFromTheBatchesIsHandedBack() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        Gson gson = new Gson();
        ArrayList<BatchList> batches = new ArrayList<>();
        // Physics XI holds students 21 and 22, and Maths XI holds 22 again.
        batches.add(gson.fromJson("{\"batchId\": 7, \"name\": \"Physics XI\", \"students\": [{\"studentId\": 21, \"name\": \"Ravi Kumar\"}, {\"studentId\": 22, \"name\": \"Meena Shah\"}]}", BatchList.class));
        batches.add(gson.fromJson("{\"batchId\": 8, \"name\": \"Maths XI\", \"students\": [{\"studentId\": 22, \"name\": \"Meena Shah\"}]}", BatchList.class));
        SelectStudentFromBatchesActivity screen = Robolectric.buildActivity(SelectStudentFromBatchesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectStudentFromBatchesActivity.class).putParcelableArrayListExtra("param_batches_with_students", batches)
                .putParcelableArrayListExtra("param_selected_students", new ArrayList<Selectable>())).setup().get();
        // Idles the main looper so the fragment holding the list is attached before its adapter is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The adapter counts the two batches, not the three student entries.
        assertEquals(2, screen.fragment.adapter.getItemCount());

        // The menu item followed by Done returns the picked students. Students 21 and 22 give two,
        // not three, because 22's second listing is not counted again.
        shadowOf(screen).clickMenuItem(R.id.option_1);
        screen.fragment.b_done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<StudentBaseModel> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("param_selected_students");
        assertEquals(2, picked.size());
    }
}
