/*
 * Robolectric tests of the parent's home screen, run against session preferences and server
 * records set up through the AppTest helpers. One test starts as a login does, with two children
 * already stored in the session. It checks that the selected child is shown, then picks the other
 * child in the drawer sheet and expects the new id to be saved and the login landing screen to be
 * started. The other test starts from the launcher with a parent who has no linked child. It
 * expects an empty batches tab, no snackbar, and a drawer row that opens student search. Both
 * tests reach the sheet through children(), which clicks, waits for the fragment and lays the list
 * out so that its rows exist.
 */
package co.valmera.app.ui.parent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.drawer.DrawerChildrenFragment;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.gca.R;

public class ParentHomeActivityTest extends AppTest {

    @Test
    public void theSelectedChildIsShownAndTheDrawerSwitchesToAnother() {
        // The session stores parent 3 with student 12 selected, and a children list in which
        // position 0 is Ravi (12) and position 1 is Anu (13).
        session(2, "Meera Rao").putInt("PREF_KEY_PARENT_ID", 3).putInt("PREF_KEY_SELECTED_STUDENT_ID", 12)
                .putString("PREF_KEY_CHILDREN_JSON", "[{\"studentId\":12,\"name\":\"Ravi\"},{\"studentId\":13,\"name\":\"Anu\"}]").commit();
        seed("home_tabs", "userType", 2, "screen", "SCREEN_HOME", "name", "Home");
        // The intent matches the one a login builds: no tab name, plus the clear-top and new-task
        // flags.
        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), ParentHomeActivity.class).putExtra("PARAM_TAB_NAME", (String) null)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ParentHomeActivity home = Robolectric.buildActivity(ParentHomeActivity.class, fromLogin).setup().get();
        // Once the bottom menu has items, the seeded home tab has loaded and the toolbar and
        // drawer hold the selected child.
        waitFor(() -> home.bottomNavigationView.getMenu().size() > 0);

        assertEquals("Ravi", home.getSupportActionBar().getSubtitle().toString());
        assertEquals("Currently viewing Ravi", home.tv_about_user.getText().toString());
        assertEquals(View.VISIBLE, home.ll_change_student.getVisibility());

        RecyclerView children = children(home);
        // Position 1 is Anu, so the saved selection must change from 12 to 13.
        children.findViewHolderForAdapterPosition(1).itemView.performClick();

        // With -1 as the default, a missing write also fails the assertion rather than passing by
        // chance.
        assertEquals(13, RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_SELECTED_STUDENT_ID", -1));
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A parent with no child linked yet: from the launcher, the batches tab is empty with no error and the drawer offers to link one. */
    @Test
    public void aParentWithNoChildYetHasAnEmptyHomeThatOffersToLinkOne() {
        // seed returns the created record, and its id ties the parent row to this user.
        int user = seed("users", "name", "Sunita Menon", "type", 2, "mobile", "9822000444").get("id").getAsInt();
        seed("parents", "userId", user, "name", "Sunita Menon", "mobile", "9822000444");
        seed("home_tabs", "userType", 2, "screen", "SCREEN_BATCHES", "name", "Batches");
        ParentHomeActivity home = Robolectric.buildActivity(ParentHomeActivity.class, logInFromLauncher("9822000444")).setup().get();
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BatchesFragment && f.getView() != null
                && f.getView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE));
        assertNull(home.snackbar);
        // The request log must hold no lookup made with the id -1.
        assertFalse(server.requests().contains("GET /students/-1"));

        RecyclerView rows = children(home);
        // With no children, row 0 of the sheet is the link entry, which must open
        // SearchStudentActivity.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchStudentActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The drawer's children sheet, opened from the home, laid out. */
    private static RecyclerView children(ParentHomeActivity home) {
        // The sheet is opened from the change-student row, and the code waits for its tag because
        // the fragment is added asynchronously.
        home.ll_change_student.performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(DrawerChildrenFragment.TAG) != null);
        RecyclerView rows = ((DrawerChildrenFragment) home.getSupportFragmentManager().findFragmentByTag(DrawerChildrenFragment.TAG))
                .requireView().findViewById(R.id.rv_children);
        // Measuring and laying out in a fixed 600 by 1000 box gives the list bounds, so it binds
        // view holders; without this, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 1000);
        return rows;
    }
}
