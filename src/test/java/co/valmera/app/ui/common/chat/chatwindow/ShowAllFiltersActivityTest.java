/*
 * Opens ShowAllFiltersActivity with filter type 1 and a map of earlier choices, then checks the
 * listed batches and the result it hands back. Only batches whose tutorId equals the session's
 * PREF_KEY_TUTOR_ID appear, so batch 9 is left out, and batches already in the map arrive checked.
 * Pressing done returns RESULT_OK with a map keyed by batch id that holds both the earlier and the
 * new choices.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import co.valmera.app.data.model.chatV2.filters.UserType;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.chat.filters.FilterBottomSheet;
import co.valmera.gca.R;

public class ShowAllFiltersActivityTest extends AppTest {

    @Test
    public void theTutorsBatchesAreCheckedAndHandedBackWithTheEarlierChoice() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        seed("batches", "id", 8, "name", "Chemistry XII", "tutorId", 5);
        seed("batches", "id", 9, "name", "Biology XI", "tutorId", 6);
        // The earlier choice is keyed by batch id, the same key the result map uses.
        HashMap<Integer, UserType> chosen = new HashMap<>();
        chosen.put(7, new UserType(7, "Physics XI"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAllFiltersActivity.class)
                .putExtra(FilterBottomSheet.EXTRA_FILTER_TYPE, 1).putExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS, chosen);

        ShowAllFiltersActivity screen = Robolectric.buildActivity(ShowAllFiltersActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recipients_recyclerview);
        // Of the three seeded batches, only 7 and 8 belong to tutor 5, hence a count of 2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView binds no rows until it is measured and laid out, and without this
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        // The list order differs from seeding order: Chemistry XII is at position 0, and the
        // pre-chosen Physics XI is at position 1.
        CheckBox chemistry = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_filter);
        assertEquals("Chemistry XII", chemistry.getText().toString());
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_filter)).isChecked());
        chemistry.setChecked(true);
        // The label counts every checked batch, the earlier choice plus the new tap: 1 + 1 = 2.
        assertEquals("2 BATCH(ES) SELECTED", ((TextView) screen.findViewById(R.id.tv_batches_label)).getText().toString());

        screen.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        HashMap<?, ?> result = (HashMap<?, ?>) shadowOf(screen).getResultIntent().getSerializableExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS);
        assertEquals(2, result.size());
        // The result holds two entries: 7 carried over from the input map and 8 added by the tap.
        assertTrue(result.containsKey(8));
    }
}
