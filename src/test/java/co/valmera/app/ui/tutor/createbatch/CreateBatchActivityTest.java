/*
 * Drives the batch creation screen through its paths and checks what reaches the server and the
 * screen's exit. The `open` and `info` helpers start the activity and wait until the form
 * fragment's views exist; `enterName` then types a name and waits for the generated code's check
 * to finish. The new-batch, taken-code and changed-code tests show when a save is refused. The
 * duplicate test follows the extra student-picking step. The last test checks when the home
 * screen's batches tab shows the add button.
 */
package co.valmera.app.ui.tutor.createbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;

public class CreateBatchActivityTest extends AppTest {

    /**
     * Every test reads fields of the form fragment, so this waits until that fragment is attached
     * and its name field is bound before returning the screen.
     */
    private CreateBatchActivity open(Intent intent) {
        CreateBatchActivity screen = Robolectric.buildActivity(CreateBatchActivity.class, intent).setup().get();
        waitFor(() -> info(screen) != null && info(screen).et_batch_name != null);
        return screen;
    }

    /**
     * The fragment is looked up by its tag on each call rather than kept, so a recreated fragment
     * is still found.
     */
    private static BatchInfoFragment info(CreateBatchActivity screen) {
        return (BatchInfoFragment) screen.getSupportFragmentManager().findFragmentByTag(BatchInfoFragment.TAG);
    }

    /** The batch code follows the name and is checked once typing pauses: a tick when free, an error when not. */
    private static void enterName(BatchInfoFragment info, String name, boolean free) {
        // The old error is cleared first so that an error left by an earlier check cannot satisfy
        // the wait below on its own.
        info.et_batch_code.setError(null);
        info.et_batch_name.setText(name);
        // Only one outcome is awaited: when free is true the wait ends on the visible tick, and
        // when false it ends on the code field's error.
        waitFor(() -> free ? info.iv_tick.getVisibility() == View.VISIBLE : info.et_batch_code.getError() != null);
    }

    @Test
    public void aNewBatchIsSavedAsTheTutorsAndOpens() {
        // Tutor 5 with premium status 1 is what the saved record's owner fields are compared
        // against below.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", 1).commit();
        CreateBatchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CreateBatchActivity.class));
        BatchInfoFragment info = info(screen);

        // A three-letter name leaves the code with an error instead of a tick, so the done click
        // below must refuse on the name length and save nothing.
        enterName(info, "Phy", false);
        info.b_done.performClick();
        assertEquals("Batch name min 5 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.records("batches").size());

        // Ten characters pass the five-character minimum, and the wait ends only once the derived
        // code is shown as free.
        enterName(info, "Physics XI", true);
        // The code is read before the click because both the stored batchCode and the extra handed
        // to the next screen are its lowercase form.
        String code = info.et_batch_code.getText().toString();
        info.b_done.performClick();
        waitFor(() -> server.records("batches").size() == 1);
        JsonObject saved = server.records("batches").get(0);
        assertEquals("Physics XI", saved.get("name").getAsString());
        assertEquals(code.toLowerCase(), saved.get("batchCode").getAsString());
        assertEquals(5, saved.get("ownerId").getAsInt());
        assertEquals(1, saved.get("ownerPremiumStatus").getAsInt());
        // The started intent is read only after the screen is finishing, which is after the save
        // has returned.
        waitFor(screen::isFinishing);
        Intent batch = shadowOf(screen).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity", batch.getComponent().getClassName());
        assertEquals(code.toLowerCase(), batch.getStringExtra("PARAM_BATCH_CODE"));
    }

    @Test
    public void aTakenBatchCodeIsRefused() {
        // No premium status is set here, because this test only checks whether a save is refused.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        CreateBatchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CreateBatchActivity.class));
        BatchInfoFragment info = info(screen);
        enterName(info, "Physics XI", true);
        // The seeded batch takes the very code that was just ticked as free, so the earlier result
        // is now out of date.
        seed("batches", "name", "Old", "batchCode", info.et_batch_code.getText().toString().toLowerCase());
        // Appending a space changes the text, so a new check runs against the seeded record; the
        // wait passes only when that check marks the code taken.
        info.et_batch_code.setText(info.et_batch_code.getText().toString() + " ");
        waitFor(() -> info.et_batch_code.getError() != null);

        info.b_done.performClick();
        assertEquals("Batch code not available", ShadowToast.getTextOfLatestToast());
        // The single record is the seeded one, so the refused click added nothing.
        assertEquals(1, server.records("batches").size());
    }

    /** A code changed after its tick is not saved before its own check has run. */
    @Test
    public void aCodeChangedAfterItsTickWaitsForItsCheck() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // The code is seeded before the screen opens, so it is already taken when it is typed.
        seed("batches", "name", "Old", "batchCode", "chem12");
        CreateBatchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CreateBatchActivity.class));
        BatchInfoFragment info = info(screen);
        enterName(info, "Physics XI", true);
        // The code is replaced and done is clicked at once, with no pause between them, so the new
        // code's check has not yet run when the click arrives.
        info.et_batch_code.setText("chem12");
        info.b_done.performClick();
        // The click refuses with the same toast as an already flagged code, instead of saving
        // under the stale tick.
        assertEquals("Batch code not available", ShadowToast.getTextOfLatestToast());
        // The field's error arrives later, once the delayed check for the new text runs.
        waitFor(() -> info.et_batch_code.getError() != null);
        assertEquals(1, server.records("batches").size());
    }

    /**
     * Duplicating: the copy's details, then the source batch's students (all chosen), then the copy is saved with them and
     * with what the source has that the form does not ask (its course, subjects and tab order).
     */
    @Test
    public void aDuplicateTakesTheChosenStudentsOfTheBatchItCopies() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // The source batch carries course 2, one subject and two tabs, which the form never asks
        // for; the copy must inherit them.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", 5, "isArchive", 0, "courseId", 2,
                "courseName", "Class 11", "subjects", json("[{\"id\": 1, \"name\": \"Physics\"}]"),
                "tabs", json("[{\"tabId\": 5, \"label\": \"Tests\", \"position\": 1, \"isActive\": 1},"
                        + "{\"tabId\": 1, \"label\": \"Students\", \"position\": 2, \"isActive\": 1}]"));
        seed("students", "id", 12, "name", "Ravi Kumar", "batchIds", json("[7]"));
        seed("students", "id", 13, "name", "Meena Shah", "batchIds", json("[7]"));
        // The extra is built from the server's own record, so it holds the same fields that the
        // saved copy is later compared against.
        BatchList source = new com.google.gson.Gson().fromJson(server.record("batches", 7), BatchList.class);

        // Passing a batch under param_batch_details turns the screen into a duplicate of that
        // batch.
        CreateBatchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CreateBatchActivity.class).putExtra("param_batch_details", source));
        BatchInfoFragment info = info(screen);
        // The name is prefilled as the source's name with " duplicate" appended.
        assertEquals("Physics XI duplicate", info.et_batch_name.getText().toString());
        // The prefilled code is checked with no typing, and done is clicked only after it shows
        // free.
        waitFor(() -> info.iv_tick.getVisibility() == View.VISIBLE);
        info.b_done.performClick();

        // In duplicate mode, done moves to a student step instead of saving.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("SelectStudentsFragment") != null);
        androidx.fragment.app.Fragment students = screen.getSupportFragmentManager().findFragmentByTag("SelectStudentsFragment");
        // The picker fills in asynchronously; the wait ends once it lists both students seeded
        // into batch 7.
        waitFor(() -> {
            SelectMultiItemFragment picker = (SelectMultiItemFragment) students.getChildFragmentManager().findFragmentByTag(SelectMultiItemFragment.TAG);
            return picker != null && picker.getFilteredItems() != null && picker.getFilteredItems().size() == 2;
        });
        ((SelectMultiItemFragment) students.getChildFragmentManager().findFragmentByTag(SelectMultiItemFragment.TAG)).onDoneClicked();

        // The save and the student updates finish at different times, so the wait needs both a
        // second batch and student 13 holding two batch ids (7 and the copy's).
        waitFor(() -> server.records("batches").size() == 2 && server.record("students", 13).get("batchIds").getAsJsonArray().size() == 2);
        JsonObject copy = server.records("batches").get(1);
        assertEquals("Physics XI duplicate", copy.get("name").getAsString());
        JsonObject stored = server.record("batches", 7);
        // Subjects and tabs are compared with the stored source record as JSON trees, so field
        // order and content must match exactly.
        assertEquals(stored.get("subjects"), copy.get("subjects"));
        assertEquals(stored.get("tabs"), copy.get("tabs"));
        assertEquals(2, copy.get("courseId").getAsInt());
        assertTrue(server.record("students", 12).get("batchIds").getAsJsonArray().contains(copy.get("id")));
        waitFor(screen::isFinishing);
        // A duplicate closes with RESULT_OK and hands back its code, instead of starting the
        // details screen as a new batch does.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(copy.get("batchCode").getAsString(), shadowOf(screen).getResultIntent().getStringExtra("PARAM_BATCH_CODE"));
    }

    /** The home started with the org's batch creation lock (PERMISSION_BATCH_CREATION_LOCKED) "1" or "0" from its server. */
    private boolean fabShownOnTheBatchesTab(String locked) {
        // The lock value is given both to the org's features on the server and to the home start,
        // so both sources hold the same value.
        orgFeatures("{\"PERMISSION_BATCH_CREATION_LOCKED\": \"" + locked + "\"}");
        co.valmera.app.ui.tutor.home.HomeActivity home = startHome(co.valmera.app.ui.tutor.home.HomeActivity.class, "PERMISSION_BATCH_CREATION_LOCKED", locked).get();
        // Two menu items means the two seeded home tabs have loaded; index 1 is the batches tab
        // because it was seeded second.
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 2);
        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        // Idling the main looper for two seconds lets delayed work run before the add button's
        // visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return home.fab_home.getVisibility() == View.VISIBLE;
    }

    /** The batches tab offers a new batch unless the org locks batch creation or the tutor is a faculty member. */
    @Test
    public void aNewBatchIsOfferedOnlyWhereBatchCreationIsOpen() {
        // These home tabs are for user type 3, the type that every session here uses.
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", 3, "screen", "SCREEN_BATCHES", "name", "Batches");
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "premium").commit();
        assertTrue(fabShownOnTheBatchesTab("0"));
        assertEquals(false, fabShownOnTheBatchesTab("1"));
        // A new session with premium type "faculty" hides the button even when creation is
        // unlocked.
        session(3, "Ravi Iyer").putString("PREF_KEY_PREMIUM_TYPE", "faculty").commit();
        assertEquals(false, fabShownOnTheBatchesTab("0"));
    }
}
