/*
 * Checks that DynamicScreenActivity hosts the fragment a deeplink names, tagged with the screen
 * name, and titles the bar with paramOne. Both tests build the intent with
 * DeeplinkRouter.createDeeplinkIntent from a DeeplinkModel. The batches case seeds a student in
 * batch 7 plus an unrelated batch 8 and expects only batch 7 in the list. The reports case only
 * checks that the dashboard fragment has loaded its data.
 */
package co.valmera.app.ui.common.dynamicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.common.home.EntriesAdapter;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.gca.R;

public class DynamicScreenActivityTest extends AppTest {

    @Test
    public void aTitledBatchesLinkHostsTheStudentsBatchesTab() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        JsonArray batchIds = new JsonArray();
        batchIds.add(7);
        // The student belongs only to batch 7, so batch 8 must be left out of the list.
        seed("students", "id", 12, "name", "Ravi Kumar", "batchIds", batchIds);
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11");
        seed("batches", "id", 8, "name", "Chemistry XII", "batchCode", "chem12");
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen("SCREEN_BATCHES");
        link.setParamOne("My batches");
        Intent intent = DeeplinkRouter.createDeeplinkIntent(RuntimeEnvironment.getApplication(), link);

        DynamicScreenActivity screen = Robolectric.buildActivity(DynamicScreenActivity.class, intent).setup().get();
        assertEquals("My batches", screen.getSupportActionBar().getTitle().toString());
        // The fragment is looked up by the screen name used as its tag. A null here means the link
        // produced no fragment.
        BatchesFragment tab = (BatchesFragment) screen.getSupportFragmentManager().findFragmentByTag("SCREEN_BATCHES");
        assertTrue(tab != null);
        RecyclerView list = tab.requireView().findViewById(R.id.rv_items);
        // The adapter fills asynchronously. Once it has items, it must hold exactly the one batch
        // the student belongs to.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<?> shown = ((EntriesAdapter<?>) list.getAdapter()).getItems();
        assertEquals(1, shown.size());
        assertEquals("Physics XI", ((BatchList) shown.get(0)).getName());
    }

    @Test
    public void aReportsLinkLoadsTheStudentsReportsTab() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen("SCREEN_REPORTS");
        link.setParamOne("Reports");
        Intent intent = DeeplinkRouter.createDeeplinkIntent(RuntimeEnvironment.getApplication(), link);

        DynamicScreenActivity screen = Robolectric.buildActivity(DynamicScreenActivity.class, intent).setup().get();
        StudentDashboardFragment tab = (StudentDashboardFragment) screen.getSupportFragmentManager().findFragmentByTag("SCREEN_REPORTS");
        // isDataLoaded is read right after setup with no wait, so the reports tab must have loaded
        // its data by then.
        assertTrue(tab.isDataLoaded());
    }
}
