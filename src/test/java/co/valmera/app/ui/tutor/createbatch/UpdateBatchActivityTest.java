/*
 * Opens the batch edit screen with a stored batch and checks that a changed name is saved under
 * the same code and handed back to the caller. The batch is read from the server's record and
 * passed as an extra, much as the details screen would pass it. The test then checks the prefilled
 * form, saves it and reads both the server record and the activity's result.
 */
package co.valmera.app.ui.tutor.createbatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;

public class UpdateBatchActivityTest extends AppTest {

    /** BatchDetailsActivity's edit: the batch's details, its own code free; saved, the batch goes back (12311). */
    @Test
    public void theEditedBatchIsSavedAndHandedBack() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // The createdDate is an ISO UTC timestamp, and the form shows it as "01 Jun 2024".
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", 5, "createdDate", "2024-06-01T00:00:00.000Z");
        BatchList batch = new com.google.gson.Gson().fromJson(server.record("batches", 7), BatchList.class);

        // OPEN_FROM_SETTINGS is false, which is the path from the batch details screen.
        UpdateBatchActivity screen = Robolectric.buildActivity(UpdateBatchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateBatchActivity.class).putExtra("param_batch_details", batch).putExtra("OPEN_FROM_SETTINGS", false)).setup().get();
        BatchInfoFragment info = (BatchInfoFragment) screen.getSupportFragmentManager().findFragmentByTag(BatchInfoFragment.TAG);
        // The batch's own code "phy11" is counted as free, so the tick appears although a record
        // with that code exists.
        waitFor(() -> info.iv_tick.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.ll_course.getVisibility());
        assertEquals("01 Jun 2024", info.tv_batch_create_date.getText().toString());

        info.et_batch_name.setText("Physics XII");
        info.b_done.performClick();
        waitFor(screen::isFinishing);
        assertEquals("Physics XII", server.record("batches", 7).get("name").getAsString());
        // Only the name changed: the code stays "phy11".
        assertEquals("phy11", server.record("batches", 7).get("batchCode").getAsString());
        // The edit closes with result code 12311, not RESULT_OK, and puts the updated batch under
        // param_batch_details.
        assertEquals(12311, shadowOf(screen).getResultCode());
        BatchBaseModel returned = shadowOf(screen).getResultIntent().getParcelableExtra("param_batch_details");
        assertEquals("Physics XII", returned.getName());
    }
}
