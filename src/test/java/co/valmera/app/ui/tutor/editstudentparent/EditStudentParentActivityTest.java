/*
 * Checks the screen that edits a student's parent. It is opened the way a tutor reaches it: from
 * the student's profile, through the parent row on the profile's info tab. openFromProfile seeds
 * the student, the parent and the parent's user, optionally marks that user as logged in, then
 * follows the profile's started intent into EditStudentParentActivity. It also records the
 * student's id in a field for later assertions. The tests cover saving the name and mobile,
 * keeping the mobile of a logged-in parent, deleting the parent, and opening the screen without a
 * student.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.profile.info.InfoFragment;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.gca.R;

public class EditStudentParentActivityTest extends AppTest {
    /**
     * Set by each openFromProfile call, so after server.clear() and a second open it holds the
     * newer student's id.
     */
    private int studentId;

    /** A tutor opens a student's profile and taps the parent row of its info tab; the parent has a user, logged in to the app or not. */
    private EditStudentParentActivity openFromProfile(boolean parentLoggedIn) {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int userId = seed("users", "name", "Ravi Kumar", "type", 1, "mobile", "9876500001").get("id").getAsInt();
        int parentUserId = seed("users", "name", "Kiran Kumar", "type", 2, "mobile", "9876500002").get("id").getAsInt();
        // Called only in the logged-in case, before the parents record exists. The server then
        // knows the parent's user as one that has logged in, which is what locks the mobile field
        // later.
        if (parentLoggedIn) server.tokenOf(parentUserId);
        int parentId = seed("parents", "name", "Kiran Kumar", "mobile", "9876500002", "userId", parentUserId).get("id").getAsInt();
        studentId = seed("students", "userId", userId, "name", "Ravi Kumar", "parentId", parentId).get("id").getAsInt();
        // One info tab for user type 1 is seeded, because the profile builds its tabs from this
        // table and the InfoFragment would not exist without it.
        seed("profile_tabs", "userType", 1, "tabName", "info", "position", 1);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), String.valueOf(userId))).setup().get();
        // The profile adds its fragments and loads the info rows asynchronously. The fragment and
        // its view are checked for null first, and the wait continues until the info list holds
        // two rows; row 1 is the parent row tapped below.
        waitFor(() -> info(profile) != null && info(profile).getView() != null
                && ((RecyclerView) info(profile).getView().findViewById(R.id.rv_items)).getAdapter().getItemCount() == 2);
        RecyclerView rows = info(profile).requireView().findViewById(R.id.rv_items);
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 2000);
        rows.getChildAt(1).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        // The edit screen identifies the parent through the student, so the started intent must
        // carry the student's id; -1 would mean the extra is missing.
        assertEquals(studentId, edit.getIntExtra("param_student_id", -1));
        return Robolectric.buildActivity(EditStudentParentActivity.class, edit).setup().get();
    }

    /**
     * Returns the first InfoFragment the profile's fragment manager holds, or null while none has
     * been attached, which the wait above depends on.
     */
    private static InfoFragment info(UserProfileActivity profile) {
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) if (f instanceof InfoFragment) return (InfoFragment) f;
        return null;
    }

    @Test
    public void theParentsNameAndMobileAreSaved() {
        EditStudentParentActivity screen = openFromProfile(false);
        assertEquals("9876500002", screen.et_mobile_no.getText().toString());
        // The trailing space is removed on save, and the typed 10-digit mobile is stored with 91
        // prepended, so "9876500005" becomes "919876500005".
        screen.et_name.setText("Kiran Rao ");
        screen.et_mobile_no.setText("9876500005");
        // Menu option_1 saves. The screen finishes only after the server call completes, which is
        // why the test waits on isFinishing before reading the parents table.
        shadowOf(screen).clickMenuItem(R.id.option_1);
        waitFor(screen::isFinishing);
        assertEquals("Kiran Rao", server.records("parents").get(0).get("name").getAsString());
        assertEquals("919876500005", server.records("parents").get(0).get("mobile").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Rules: the mobile of a parent who has logged in stays; the parent can be deleted; without a parent the screen closes. */
    @Test
    public void aSignedUpParentKeepsItsMobileAndAParentIsDeleted() {
        EditStudentParentActivity screen = openFromProfile(true);
        // For a parent who has logged in, the mobile field is disabled, and saving leaves the
        // stored mobile exactly as seeded, without the 91 prefix.
        assertFalse(screen.et_mobile_no.isEnabled());
        shadowOf(screen).clickMenuItem(R.id.option_1);
        waitFor(screen::isFinishing);
        assertEquals("9876500002", server.records("parents").get(0).get("mobile").getAsString());

        // The server is emptied so the second open seeds fresh records and gets its own studentId.
        server.clear();
        EditStudentParentActivity again = openFromProfile(false);
        again.ll_delete_parent.performClick();
        // The delete row shows the ConfirmDialog through a posted fragment transaction, so the
        // looper is idled before the dialog is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        assertTrue(server.records("parents").isEmpty());
        // Deleting removes the parents record and sets the student's parentId to 0 rather than
        // leaving the old id. The result intent's param_parent_delete flag tells the caller the
        // parent is gone.
        assertEquals(0, server.record("students", studentId).get("parentId").getAsInt());
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("param_parent_delete", false));

        // An intent with no param_student_id makes the screen show its error toast and finish
        // immediately.
        EditStudentParentActivity none = Robolectric.buildActivity(EditStudentParentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditStudentParentActivity.class)).setup().get();
        assertEquals("Error in editing profile !!", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
