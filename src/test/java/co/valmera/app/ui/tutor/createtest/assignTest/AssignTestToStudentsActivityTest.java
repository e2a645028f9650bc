/*
 * Checks the assign-students step of the create-test wizard from the tutor's side: the wizard's
 * timings step starts AssignTestToStudentsActivity, and the ids that screen returns come back to
 * the wizard and then to the saved test. The shared student helper seeds a user and a students
 * record for batch 7, so the screen has people to list. The first test drives the whole chain to
 * the server's tests and test_marks tables. The second opens the screen directly with nothing
 * selected and checks that Done is refused.
 */
package co.valmera.app.ui.tutor.createtest.assignTest;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.gca.R;

public class AssignTestToStudentsActivityTest extends AppTest {

    /** A student of batch 7 as the app makes one: a sign-up (its user and students record), its join request accepted; the record's id. */
    int student(String name, String mobile) {
        // The users record is seeded first because its generated id becomes the students record's
        // userId; batchIds holds a JSON array, so the student belongs to batch 7.
        int user = seed("users", "name", name, "type", 1, "mobile", mobile).get("id").getAsInt();
        return seed("students", "userId", user, "name", name, "mobile", mobile, "batchIds", json("[7]")).get("id").getAsInt();
    }

    /**
     * From the wizard's timings step the tutor leaves one of the batch's students out and gives the offline test its name and
     * maximum marks; the test goes to the others, each of whom gets a row for the marks.
     */
    @Test
    public void aTestGoesToTheStudentsPicked() {
        // Tutor id 5 must match the batch's ownerId below, because the wizard works on a batch
        // this tutor owns.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        JsonObject batch = seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5);
        // Meena is seeded first and Ravi second, so Meena is list row 0 and Ravi is row 1, the row
        // unchecked below.
        int meena = student("Meena Shah", "9876500011"), ravi = student("Ravi Kumar", "9876500012");
        // The batch JSON is turned into a BatchBaseModel so it can travel as the wizard's
        // param_batch_details extra, the same way the batch screen would pass it.
        CreateTestActivity wizard = Robolectric.buildActivity(CreateTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateTestActivity.class)
                .putExtra("param_batch_details", new Gson().fromJson(batch, BatchBaseModel.class))).setup().get();
        wizard.findViewById(R.id.rb_offline_test).performClick();
        wizard.findViewById(R.id.b_next).performClick();
        // The timings fragment and its students row appear only after the Next click has been
        // handled, so the test waits for both before it taps the row.
        waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag(TestTimingsFragment.TAG) != null);
        waitFor(() -> wizard.findViewById(R.id.tv_test_students) != null);
        wizard.findViewById(R.id.tv_test_students).performClick();
        // The intent the wizard started is kept: it builds the assign screen, and the wizard's
        // receiveResult later matches it.
        Intent started = shadowOf(wizard).getNextStartedActivity();

        AssignTestToStudentsActivity screen = Robolectric.buildActivity(AssignTestToStudentsActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // "UNSELECT ALL" on first load shows that every student starts out selected when the
        // wizard opens the screen.
        assertEquals("UNSELECT ALL", ((TextView) screen.findViewById(R.id.tv_selectAll_students)).getText().toString());
        // The adapter has items but no child views until the list is measured and laid out. A 0
        // spec is UNSPECIFIED, and the 1000 by 2000 bounds fit both rows, so getChildAt(1) exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_student)).performClick();
        screen.findViewById(R.id.b_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent picked = shadowOf(screen).getResultIntent();
        // Only the unchecked student comes back: the screen reports the students left out rather
        // than those picked.
        assertEquals("[" + ravi + "]", picked.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS").toString());

        shadowOf(wizard).receiveResult(started, Activity.RESULT_OK, picked);
        // With one of the two students left out, the wizard's label reads "All students (1)",
        // counting the one who remains.
        assertEquals("All students (1)", ((TextView) wizard.findViewById(R.id.tv_test_students)).getText().toString());
        ((android.widget.EditText) wizard.findViewById(R.id.et_test_name)).setText("Optics paper");
        ((android.widget.EditText) wizard.findViewById(R.id.et_test_max_marks)).setText("50");
        wizard.findViewById(R.id.b_done).performClick();
        // The form sends the save to the server, so the test waits for the tests table to get its
        // record before reading it.
        waitFor(() -> server.records("tests").size() == 1);
        // The test stores the same exclusion list it was given. A marks row is created only for
        // the student not excluded, which is why test_marks has one row and it is Meena's.
        assertEquals("[" + ravi + "]", server.records("tests").get(0).get("unselectedIds").toString());
        assertEquals(50, server.records("tests").get(0).get("maxMarks").getAsInt());
        assertEquals(1, server.records("test_marks").size());
        assertEquals(meena, server.records("test_marks").get(0).get("studentId").getAsInt());
    }

    /** With nobody picked the selection is refused. */
    @Test
    public void nobodyPickedIsRefused() {
        // The batch only needs the batchCode that the screen gets as PARAM_BATCH_CODE, so no name
        // or owner is seeded.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("batches", "id", 7, "batchCode", "phy11");
        student("Meena Shah", "9876500011");
        // Passing 0 for PARAM_IS_ALL_SELECTED opens the screen with nobody selected, the opposite
        // of the wizard's all-selected start.
        AssignTestToStudentsActivity screen = Robolectric.buildActivity(AssignTestToStudentsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AssignTestToStudentsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11").putExtra("PARAM_IS_ALL_SELECTED", 0)).setup().get();
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.b_done).performClick();
        assertEquals("Please select student(s) first!", ShadowToast.getTextOfLatestToast());
        // The screen shows a toast and stays open, so no result is set.
        assertEquals(false, screen.isFinishing());
    }
}
