/*
 * Opens AllBatchesActivity with no type extra, the way the home search icon does. It checks that
 * the screen lists only the signed-in tutor's archived batches and that tapping a row opens that
 * batch's details by its code.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.gca.R;

public class AllBatchesActivityTest extends AppTest {

    /** The home's search icon opens the list without a type: the tutor's archived batches. */
    @Test
    public void theSearchIconListsTheTutorsArchivedBatchesAndOpensOne() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("batches", "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "isArchive", 1);
        seed("batches", "name", "Chemistry XI", "batchCode", "chem11", "tutorId", 5, "isArchive", 1);
        seed("batches", "name", "Maths XI", "batchCode", "math11", "tutorId", 5, "isArchive", 0);
        // Only Physics XI and Chemistry XI are both archived and belong to tutorId 5, so the list
        // settles at 2. Maths XI is not archived, and Biology XI belongs to tutor 8.
        seed("batches", "name", "Biology XI", "batchCode", "bio11", "tutorId", 8, "isArchive", 1);

        AllBatchesActivity screen = Robolectric.buildActivity(AllBatchesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllBatchesActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_batches);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2 ARCHIVED BATCHES", ((TextView) screen.findViewById(R.id.tv_batch_count)).getText().toString());
        assertEquals("Archived Batches", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar_all_batches)).getTitle().toString());

        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        // Position 1 is Chemistry XI because the list keeps seed order, which is why the extra
        // checked below is "chem11". The measure and layout calls before it are what make the view
        // holder exist.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent batch = shadowOf(screen).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity", batch.getComponent().getClassName());
        assertEquals("chem11", batch.getStringExtra("PARAM_BATCH_CODE"));
    }
}
