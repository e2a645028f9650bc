/*
 * Robolectric tests for the multiple-selection picker. Each test builds the screen from an intent
 * that carries the selectable items, optionally the already chosen ones, and a type string, then
 * drives it only through its views. The first test taps a row, presses Done and reads the result
 * intent off the activity's shadow. The second types into the search box, clears it, and watches
 * the list adapter's item count. The extra keys are what the picker reads and returns, so renaming
 * one on either side breaks these tests.
 */
package co.valmera.app.ui.common.utils.multipleselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

public class MultipleSelectionActivityTest extends AppTest {

    @Test
    public void theCallersChoicePlusTheTappedItemIsReturned() {
        ArrayList<Selectable> items = new ArrayList<>();
        String[] names = {"Asha Rao", "Ravi Kumar", "Kiran Das"};
        // Ids start at 1, so the three students carry ids 1, 2 and 3 in list order.
        for (int i = 0; i < names.length; i++) {
            StudentBaseModel student = new StudentBaseModel();
            student.setStudentId(i + 1);
            student.setName(names[i]);
            items.add(student);
        }
        // Only the first item is passed as already chosen, so the result must hold it plus
        // whatever row is tapped.
        ArrayList<Selectable> selected = new ArrayList<>(items.subList(0, 1));
        // as the message screen's announcement picker (CreateMessageActivity.openMultiSelection) gives them
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleSelectionActivity.class)
                .putExtra("extra_selectable_items", items).putExtra("extra_selected_items", selected)
                .putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT");
        MultipleSelectionActivity picker = Robolectric.buildActivity(MultipleSelectionActivity.class, intent).setup().get();
        waitFor(() -> true);
        TextView header = picker.findViewById(R.id.tv_header);
        TextView done = picker.findViewById(R.id.btn_create_batch_announcement);
        // Before any tap the header reads BATCHES (3) with one item preselected; after the tap it
        // drops to BATCHES (2), and asserting both fixes that change.
        assertEquals("BATCHES (3)", header.getText().toString());
        assertEquals(picker.getString(R.string.done), done.getText().toString());

        RecyclerView list = picker.findViewById(R.id.rv_list);
        // Position 1 is the second student, who was not among the preselected items.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("BATCHES (2)", header.getText().toString());
        done.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result keeps list order: the preselected first item, then the tapped second one, two
        // entries in all.
        ArrayList<Selectable> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("extra_selected_items");
        assertEquals(2, chosen.size());
        assertEquals("Asha Rao", chosen.get(0).getItemName());
        assertEquals("Ravi Kumar", chosen.get(1).getItemName());
    }

    /** Clearing the search box brings back every item that a search had hidden. */
    @Test
    public void clearingTheSearchShowsEveryItemAgain() {
        ArrayList<Selectable> items = new ArrayList<>();
        String[] names = {"Asha Rao", "Ravi Kumar", "Kiran Das"};
        for (int i = 0; i < names.length; i++) {
            StudentBaseModel student = new StudentBaseModel();
            student.setStudentId(i + 1);
            student.setName(names[i]);
            items.add(student);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleSelectionActivity.class)
                .putExtra("extra_selectable_items", items).putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT");
        MultipleSelectionActivity picker = Robolectric.buildActivity(MultipleSelectionActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        EditText search = picker.findViewById(R.id.et_search);

        // The lowercase query still matches one capitalised name, so one row left means the search
        // ignores case.
        search.setText("ravi");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        // Clearing must restore all three rows rather than keep the filtered count.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
