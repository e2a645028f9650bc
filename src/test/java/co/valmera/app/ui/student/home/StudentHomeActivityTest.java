/*
 * Drives the student home screen against the server records that AppTest exposes. openHome signs a
 * student in, seeds a home tab, the student and one batch, launches the activity and waits for its
 * bottom navigation to fill. enterBatchCode then works the FAB and the link input dialog. The
 * tests check the stored join request, the snackbar for an unknown code, and that the category
 * screen started from the home keeps a single options sheet across recreation and saves the ticked
 * category on the user record.
 */
package co.valmera.app.ui.student.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.chat.options.OptionsBottomSheet;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.gca.R;

public class StudentHomeActivityTest extends AppTest {

    /** A student (id 12) whose home has the batches tab, opened as the login opens it. */
    private StudentHomeActivity openHome() {
        // The student id stored here (12) is the one the join request must carry, as
        // aStudentJoinsABatchByItsCode asserts.
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // The tab row carries userType 1, the same value passed as the first argument of session.
        seed("home_tabs", "userType", 1, "screen", "SCREEN_BATCHES", "name", "Batches");
        seed("students", "id", 12, "name", "Ravi Kumar");   // the batches tab reads the student's batches
        // The code is stored lower-case while the test types "PHY11", so the join only succeeds if
        // the lookup ignores case.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5);
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        // setup() can return before the tabs arrive; waiting for a non-empty menu keeps later FAB
        // clicks from running on an empty home.
        waitFor(() -> home.bottomNavigationView.getMenu().size() > 0);
        return home;
    }

    /** The FAB of the batches tab asks for a code; the code is entered and sent. */
    private void enterBatchCode(StudentHomeActivity home, String code) {
        home.fab_home.performClick();
        // The dialog is found by its tag after the click, and it may appear later, so the lookup
        // is polled first.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG) != null);
        LinkInputDialog dialog = (LinkInputDialog) home.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG);
        ((EditText) dialog.requireView().findViewById(R.id.et_link_input)).setText(code);
        dialog.requireView().findViewById(R.id.b_link_positive).performClick();
    }

    @Test
    public void aStudentJoinsABatchByItsCode() {
        StudentHomeActivity home = openHome();
        enterBatchCode(home, "PHY11");
        // The send is not awaited, so the test polls until a request record exists and then reads
        // the first one.
        waitFor(() -> !server.records("batch_requests").isEmpty());

        JsonObject request = server.records("batch_requests").get(0);
        // Batch 7 and student 12 come from openHome's seeds; the status shows the request is
        // stored as pending rather than as a membership.
        assertEquals(7, request.get("batchId").getAsInt());
        assertEquals(12, request.get("studentId").getAsInt());
        assertEquals("pending", request.get("status").getAsString());
        waitFor(() -> "Your request to join Physics XI has been sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongCodeGetsTheCodesErrorMessage() {
        StudentHomeActivity home = openHome();
        enterBatchCode(home, "chem12");
        waitFor(() -> home.snackbar != null);

        TextView message = home.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No batch has the code chem12", message.getText().toString());
        // An unknown code must leave no request record behind.
        assertTrue(server.records("batch_requests").isEmpty());
    }

    /** The check box of the category sheet that the screen shows, once it shows it. */
    private static CheckBox category(CategoryActivity screen, String name) {
        // Returns null while the sheet, its view or the named row is missing, so callers can poll
        // it with waitFor.
        OptionsBottomSheet sheet = (OptionsBottomSheet) screen.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet");
        LinearLayout list = sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.ll_options);
        if (list != null) for (int i = 0; i < list.getChildCount(); i++)
            if (((CheckBox) list.getChildAt(i)).getText().toString().equals(name)) return (CheckBox) list.getChildAt(i);
        return null;
    }

    @Test
    public void aStudentWithoutInterestsIsAskedForThemAlsoAfterARotation() {
        // The seeded category's id is kept because the saved user record must list exactly that
        // id.
        int jee = seed("categories", "name", "JEE").get("id").getAsInt();
        StudentHomeActivity home = openHome();
        // peek leaves the started intent queued, so getNextStartedActivity below can still take
        // it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<CategoryActivity> categories = Robolectric.buildActivity(CategoryActivity.class, next).setup();
        waitFor(() -> category(categories.get(), "JEE") != null);
        CategoryActivity first = categories.get();
        // recreate() rebuilds the activity as a rotation would, and the original instance is
        // checked not to be finishing.
        CategoryActivity rotated = categories.recreate().get();
        assertFalse(first.isFinishing());
        // Exactly one sheet by tag: a restored sheet plus a freshly added one would make the count
        // 2.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream().filter(f -> "OptionsBottomSheet".equals(f.getTag())).count());
        waitFor(() -> category(rotated, "JEE") != null);
        category(rotated, "JEE").setChecked(true);
        View submit = rotated.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet").requireView().findViewById(R.id.b_options_submit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> server.records("users").get(0).has("categoryIds"));
        // The ids are compared as JSON text, so with jee equal to 1 the field must read "[1]".
        assertEquals("[" + jee + "]", server.records("users").get(0).get("categoryIds").toString());
    }
}
