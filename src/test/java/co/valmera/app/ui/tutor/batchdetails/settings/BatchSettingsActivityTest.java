/*
 * Robolectric tests for the batch settings screens, run against the in-test server: each test
 * seeds records, starts a screen with an Intent that carries the batch or its code, clicks real
 * views, then polls with waitFor until server records or the activity's state change. Every test
 * first commits a type 3 session whose PREF_KEY_TUTOR_ID is 5, the ownerId of the seeded batch, so
 * the screen treats the signed-in tutor as the owner. The session must be committed before the
 * activity is built. Lists are measured and laid out before any row is read, because RecyclerView
 * only creates view holders for rows that have been laid out.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.home.EntriesAdapter;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.gca.R;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;

public class BatchSettingsActivityTest extends AppTest {

    /**
     * Seeds owner tutor 5, batch 7 owned by 5 with default co-owner settings stored as a JSON
     * tree, and one faculty (tutor 6) on batch 7. It returns the batch as the server stored it
     * rather than the seed arguments, so the extra matches what later reads of record 7 will see.
     */
    private BatchList seedBatch() {
        seed("tutors", "id", 5, "name", "Asha Rao", "mobile", "9876543210");
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", 5, "isArchive", 0,
                "batchCoownerSettings", new Gson().toJsonTree(new co.valmera.app.data.model.batch.list.BatchCoownerSettings()));
        seed("faculties", "batchId", 7, "tutorId", 6, "name", "Ravi Iyer", "mobile", "9876500002");
        return new Gson().fromJson(server.record("batches", 7), BatchList.class);
    }

    /**
     * setup() takes the activity through create, start and resume. The wait lets callers use
     * rv_batch_permissions right away, because its adapter is not yet set when setup() returns.
     */
    private BatchSettingsActivity open(BatchList batch) {
        BatchSettingsActivity screen = Robolectric.buildActivity(BatchSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BatchSettingsActivity.class).putExtra("param_batch_details", batch)).setup().get();
        waitFor(() -> screen.rv_batch_permissions.getAdapter() != null);
        return screen;
    }

    /** BatchDetailsActivity's settings: the owner, the faculties, the co-owners' permissions (one saved), deleting the batch. */
    @Test
    public void theOwnerSeesTheFacultiesChangesAPermissionAndDeletesTheBatch() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        BatchSettingsActivity screen = open(seedBatch());
        assertEquals("Asha Rao", screen.tv_name_owner.getText().toString());
        // The single co-owner row is the faculty seeded on batch 7.
        assertEquals(1, screen.rv_co_owners.getAdapter().getItemCount());

        RecyclerView permissions = screen.rv_batch_permissions;
        // measure(0, 0) followed by a 600x2000 layout gives row 0 a view holder; without it
        // findViewHolderForAdapterPosition returns null.
        permissions.measure(0, 0);
        permissions.layout(0, 0, 600, 2000);
        ((Switch) permissions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_permission)).performClick();
        // The switch in the first permission row is expected to save attendancePermission as 1 on
        // batch 7's record. The test polls because the write happens after the click returns.
        waitFor(() -> server.record("batches", 7).getAsJsonObject("batchCoownerSettings").get("attendancePermission").getAsInt() == 1);

        // Delete asks for confirmation in a dialog, and only its positive button removes the
        // batch. The screen then finishes with result code 12322, which is what the caller
        // receives.
        screen.ll_delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
        waitFor(screen::isFinishing);
        assertNull(server.record("batches", 7));
        assertEquals(12322, shadowOf(screen).getResultCode());
    }

    /** Duplicating is for Pro tutors: a Pro owner goes on to duplicate (12326), anyone else meets the Pro dialog. */
    @Test
    public void duplicatingNeedsPro() {
        // PREF_KEY_PREMIUM_TYPE "premium" makes the owner Pro.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "premium").commit();
        BatchSettingsActivity pro = open(seedBatch());
        pro.ll_duplicate.performClick();
        // This is asserted right after the click with no waitFor, so the Pro path sets its result
        // during the click itself.
        assertEquals(12326, shadowOf(pro).getResultCode());

        // The session is rewritten with premium type "free". The batch is reopened from the stored
        // record, because calling seedBatch again would seed tutor 5 and batch 7 a second time.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "free").commit();
        BatchSettingsActivity free = open(new Gson().fromJson(server.record("batches", 7), BatchList.class));
        free.ll_duplicate.performClick();
        // A non-Pro tutor gets the upgrade fragment under UpgradeProTutorFragment.TAG, and the
        // screen stays open (asserted below).
        waitFor(() -> free.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG) != null);
        assertEquals(true, free.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG) instanceof UpgradeProTutorFragment);
        assertEquals(false, free.isFinishing());
    }

    @Test
    public void aFacultyAddedByTheOwnerJoinsTheBatch() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        BatchList batch = seedBatch();
        // A student user already holds the mobile that is about to be added as a faculty. The
        // assertions below check that the faculty gets a separate tutor user instead of reusing
        // this one.
        int student = seed("users", "name", "Meena Shah", "type", 1, "mobile", "9876500003").get("id").getAsInt();   // Meena also studies
        seed("students", "userId", student, "name", "Meena Shah", "mobile", "9876500003");
        CownerDetailsActivity screen = Robolectric.buildActivity(CownerDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CownerDetailsActivity.class).putExtra("param_batch_details", batch).putExtra("param_cowner_type", 78)).setup().get();
        ((EditText) screen.findViewById(R.id.et_cowner_name)).setText("Meena Shah");
        ((EditText) screen.findViewById(R.id.et_cowner_mobile)).setText("98765");
        // A five-digit mobile is rejected with a toast before anything is sent, so the screen
        // stays open for the second attempt.
        screen.findViewById(R.id.b_save_cowner).performClick();
        assertEquals("Enter a valid 10-digit mobile number", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_cowner_mobile)).setText("98765 00003");
        screen.findViewById(R.id.b_save_cowner).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Index 1 is the new record in each list, because index 0 holds the owner tutor and the
        // faculty seeded by seedBatch.
        assertEquals("faculty", server.records("tutors").get(1).get("premiumType").getAsString());
        assertEquals(server.records("tutors").get(1).get("id"), server.records("faculties").get(1).get("tutorId"));
        assertEquals(7, server.records("faculties").get(1).get("batchId").getAsInt());
        JsonObject user = server.record("users", server.records("tutors").get(1).get("userId"));   // a tutor user of her own, not the student's
        assertEquals("9876500003", user.get("mobile").getAsString());
        // The new user has type 3, the same type the tutor sessions use, and not the student's
        // type 1.
        assertEquals(3, user.get("type").getAsInt());
    }

    /**
     * A faculty's login: Meera, who teaches a batch of her own, is added to Physics XI; from the launcher her home
     * lists both batches, and Physics XI opens as the faculty's.
     */
    @Test
    public void anAddedFacultyFindsTheBatchOnTheirHomeAndOpensItAsFaculty() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        BatchList batch = seedBatch();
        int meera = seed("users", "name", "Meera Pillai", "type", 3, "mobile", "9822000555").get("id").getAsInt();
        seed("tutors", "id", 8, "userId", meera, "name", "Meera Pillai", "mobile", "9822000555");
        // No id is given, so the server assigns one. The second tutor's own batch lets the test
        // check that her home lists both batches.
        seed("batches", "name", "Chemistry XI", "batchCode", "chem11", "tutorId", 8, "ownerId", 8, "isArchive", 0);
        CownerDetailsActivity add = Robolectric.buildActivity(CownerDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CownerDetailsActivity.class).putExtra("param_batch_details", batch).putExtra("param_cowner_type", 78)).setup().get();
        ((EditText) add.findViewById(R.id.et_cowner_name)).setText("Meera Pillai");
        ((EditText) add.findViewById(R.id.et_cowner_mobile)).setText("9822000555");
        add.findViewById(R.id.b_save_cowner).performClick();
        waitFor(add::isFinishing);

        // The home screen builds its tabs from home_tabs rows for the user's type, so type 3 needs
        // a batches row before the home is started.
        seed("home_tabs", "userType", 3, "screen", "SCREEN_BATCHES", "name", "Batches");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logInFromLauncher("9822000555")).setup().get();
        // A one-element array lets the lambda in waitFor hand back the list it found, since a
        // lambda cannot assign a local variable.
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BatchesFragment && f.getView() != null
                && (rows[0] = f.getView().findViewById(R.id.rv_items)).getAdapter().getItemCount() == 2));
        // Physics XI comes first here even though Chemistry XI is the tutor's own batch.
        assertEquals("Physics XI", ((BatchList) ((EntriesAdapter<?>) rows[0].getAdapter()).getItems().get(0)).getName());
        assertEquals("Chemistry XI", ((BatchList) ((EntriesAdapter<?>) rows[0].getAdapter()).getItems().get(1)).getName());
        rows[0].measure(0, 0);
        rows[0].layout(0, 0, 600, 1000);
        rows[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap only records an Intent on the home activity. The test builds the batch screen
        // from that Intent itself.
        BatchDetailsActivity physics = Robolectric.buildActivity(BatchDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> "Physics XI".contentEquals(((TextView) physics.findViewById(R.id.tv_toolbar_batch_name)).getText()));
        // Opened by a faculty, the toolbar's class label reads "FACULTY".
        assertEquals("FACULTY", ((TextView) physics.findViewById(R.id.tv_toolbar_class)).getText().toString());
    }

    @Test
    public void theTabsOrderIsSavedAsReordered() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // This batch has no tutorId. The tabs screen finds it by batch code through
        // PARAM_BATCH_CODE.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5,
                "tabs", json("[{\"tabId\": 1, \"label\": \"Students\", \"position\": 1, \"isActive\": 1},"
                        + "{\"tabId\": 5, \"label\": \"Tests\", \"position\": 2, \"isActive\": 1}]"));
        BatchTabsSettingsActivity screen = Robolectric.buildActivity(BatchTabsSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BatchTabsSettingsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        RecyclerView tabs = screen.findViewById(R.id.rv_tabs);
        waitFor(() -> tabs.getAdapter().getItemCount() == 2);
        tabs.measure(0, 0);
        tabs.layout(0, 0, 600, 1000);
        // The up arrow on row 1 (Tests) moves it above Students in the list. Nothing is saved
        // until b_save_tabs is clicked.
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_tab_up).performClick();
        screen.findViewById(R.id.b_save_tabs).performClick();
        waitFor(screen::isFinishing);
        com.google.gson.JsonArray saved = server.record("batches", 7).getAsJsonArray("tabs");
        assertEquals("Tests", saved.get(0).getAsJsonObject().get("label").getAsString());
        // Positions are rewritten from the new order: Tests becomes 1 and Students 2, which swaps
        // the seeded values.
        assertEquals(1, saved.get(0).getAsJsonObject().get("position").getAsInt());
        assertEquals(2, saved.get(1).getAsJsonObject().get("position").getAsInt());
    }
}
