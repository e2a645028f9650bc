/*
 * Robolectric tests of the student home's batches tab. openHome commits a student session, seeds
 * the home tab, the student and batch 7 with code phy11, and waits for the bottom menu.
 * enterBatchCode opens the link dialog from the FAB, types the code and confirms it. The tests
 * check that a matching code creates a pending join request, that an unknown code gives a snackbar
 * and no request, and that a student with no interests is sent to CategoryActivity when a category
 * exists.
 */
package co.valmera.app.ui.student.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.gca.R;

public class StudentHomeActivityTest extends AppTest {

    /** A student (id 12) whose home has the batches tab, opened as the login opens it. */
    private StudentHomeActivity openHome() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        seed("home_tabs", "userType", 1, "screen", "SCREEN_BATCHES", "name", "Batches");
        seed("students", "id", 12, "name", "Ravi Kumar");   // the batches tab reads the student's batches
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5);
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() > 0);
        return home;
    }

    /** The FAB of the batches tab asks for a code; the code is entered and sent. */
    private void enterBatchCode(StudentHomeActivity home, String code) {
        home.fab_home.performClick();
        // The dialog is shown through a fragment transaction, so it is looked up by tag only after
        // it appears.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG) != null);
        LinkInputDialog dialog = (LinkInputDialog) home.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG);
        ((EditText) dialog.requireView().findViewById(R.id.et_link_input)).setText(code);
        dialog.requireView().findViewById(R.id.b_link_positive).performClick();
    }

    @Test
    public void aStudentJoinsABatchByItsCode() {
        StudentHomeActivity home = openHome();
        // The upper-case "PHY11" must still match the batch code phy11.
        enterBatchCode(home, "PHY11");
        // The request is created asynchronously, so the test polls until a record exists.
        waitFor(() -> !server.records("batch_requests").isEmpty());

        JsonObject request = server.records("batch_requests").get(0);
        assertEquals(7, request.get("batchId").getAsInt());
        assertEquals(12, request.get("studentId").getAsInt());
        assertEquals("pending", request.get("status").getAsString());
        waitFor(() -> "Your request to join Physics XI has been sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongCodeGetsTheCodesErrorMessage() {
        StudentHomeActivity home = openHome();
        // No batch has code chem12, so the snackbar reports the code and no join request is
        // created.
        enterBatchCode(home, "chem12");
        waitFor(() -> home.snackbar != null);

        TextView message = home.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No batch has the code chem12", message.getText().toString());
        assertTrue(server.records("batch_requests").isEmpty());
    }

    @Test
    public void aStudentWithoutInterestsIsAskedForThem() {
        // The category is seeded before the home opens, so it exists when the interests prompt
        // starts CategoryActivity.
        seed("categories", "name", "JEE");
        StudentHomeActivity home = openHome();
        // peekNextStartedActivity leaves the intent in place, so the later getNextStartedActivity
        // still returns it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(CategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
