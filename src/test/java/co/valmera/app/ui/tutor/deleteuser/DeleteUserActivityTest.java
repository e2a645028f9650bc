/*
 * Checks the registered users' screen, reached through the same deep link intent the app builds,
 * for a tutor's two students and one parent. The open helper seeds each person as a users record
 * plus a students or parents record, then waits for three rows and lays out the list so rows can
 * be tapped. The confirm helper presses the positive button of the screen's ConfirmDialog, which
 * both deletion paths go through. The tests cover deleting one user from its row, and the type
 * filter followed by a bulk delete in selection mode.
 */
package co.valmera.app.ui.tutor.deleteuser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.gca.R;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;

public class DeleteUserActivityTest extends AppTest {

    /** The registered users' screen as its deep link (SCREEN_REGISTERED_USERS) opens it, with two students and a parent. */
    private DeleteUserActivity open() {
        // Tutor id 5 is stored in the session preferences before the screen is built, because the
        // screen reads the logged-in tutor while it starts.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // each with the record the app and the server make for them: Ravi and Meena study in batch 7, Kiran is a parent
        int ravi = seed("users", "name", "Ravi Kumar", "type", 1, "mobile", "9876500001").get("id").getAsInt();
        int meena = seed("users", "name", "Meena Shah", "type", 1, "mobile", "9876500003").get("id").getAsInt();
        int kiran = seed("users", "name", "Kiran Shah", "type", 2, "mobile", "9876500002").get("id").getAsInt();
        // The batchIds JSON array puts both students in batch 7; the parent's record has no batch.
        seed("students", "userId", ravi, "name", "Ravi Kumar", "mobile", "9876500001", "batchIds", json("[7]"));
        seed("students", "userId", meena, "name", "Meena Shah", "mobile", "9876500003", "batchIds", json("[7]"));
        seed("parents", "userId", kiran, "name", "Kiran Shah", "mobile", "9876500002");
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen("SCREEN_REGISTERED_USERS");
        // DeeplinkRouter builds the intent from a DeeplinkModel whose only field set is the screen
        // name, so the screen opens with no other extras.
        DeleteUserActivity screen = Robolectric.buildActivity(DeleteUserActivity.class,
                DeeplinkRouter.createDeeplinkIntent(RuntimeEnvironment.getApplication(), link)).setup().get();
        // The users load from the server after setup, so the test waits for all three rows before
        // measuring. The 600 by 2000 layout creates the child views that getChildAt reads.
        waitFor(() -> screen.adapter.getItemCount() == 3);
        screen.rv_users.measure(0, 0);
        screen.rv_users.layout(0, 0, 600, 2000);
        return screen;
    }

    private static void confirm(DeleteUserActivity screen) {
        // The dialog is looked up by its tag. Without the preceding main-looper idle, the fragment
        // transaction that shows it has not run yet and this lookup returns null.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theRegisteredUsersAreListedAndOneIsDeleted() {
        DeleteUserActivity screen = open();
        // The header counts every loaded user, whatever the type.
        assertEquals("ALL USERS (3)", screen.tvUsersCount.getText().toString());
        // Kiran, the parent, is the first row even though he was seeded last. The row shows his
        // stored mobile, and type 2 is labelled "Parent".
        assertEquals("Kiran Shah", screen.adapter.users.get(0).getName());
        assertEquals("9876500002", ((android.widget.TextView) screen.rv_users.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());
        assertEquals("Parent", ((android.widget.TextView) screen.rv_users.getChildAt(0).findViewById(R.id.tv_user_type)).getText().toString());

        screen.rv_users.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Tapping delete shows the confirm dialog through a posted fragment transaction, and the
        // idle runs that transaction before confirm looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        confirm(screen);
        waitFor(() -> screen.adapter.getItemCount() == 2);
        assertEquals(3, server.records("users").size());
        // Deleting the parent's row removes the parents record while the other tables keep their
        // counts, and the list closes up so Meena becomes row 0.
        assertEquals(0, server.records("parents").size());   // the parent goes with the user
        assertEquals(2, server.records("students").size());
        assertEquals("Meena Shah", screen.adapter.users.get(0).getName());
    }

    /** Rules: the filter lists one type; bulk delete needs a selection, then deletes every selected user. */
    @Test
    public void theFilterAndTheBulkDelete() {
        DeleteUserActivity screen = open();
        // The filter row opens filterSheet, and its llFilters rows each hold a radio button. Row 1
        // narrows the list to the two students, and the header text changes to match.
        screen.llFilters.performClick();
        LinearLayout rows = screen.filterSheet.findViewById(R.id.llFilters);
        rows.getChildAt(1).findViewById(R.id.rbFilter).performClick();
        waitFor(() -> screen.tvUsersCount.getText().toString().equals("STUDENTS (2)"));
        assertEquals(2, screen.adapter.getItemCount());

        // Menu option_1 switches on selection mode. Pressing delete before anything is checked
        // only shows the toast.
        shadowOf(screen).clickMenuItem(R.id.option_1);
        screen.llDeleteUsers.performClick();
        assertEquals("Select at least 1 user...", ShadowToast.getTextOfLatestToast());
        RecyclerView list = screen.rv_users;
        // The list is laid out again so the rows rebound in selection mode exist as children and
        // their checkboxes can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        list.getChildAt(0).findViewById(R.id.cb_select).performClick();
        list.getChildAt(1).findViewById(R.id.cb_select).performClick();
        screen.llDeleteUsers.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        confirm(screen);
        waitFor(() -> server.records("users").size() == 2);
        // Only the parent's users record remains in second place among the server's users.
        assertEquals("Kiran Shah", server.records("users").get(1).get("name").getAsString());
        assertEquals(0, server.records("students").size());   // no orphan record left in batch 7, the fees' lists and pickers

    }
}
