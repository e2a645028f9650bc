/*
 * Checks the multi-select picker. It is given Selectable items in param_selectable_list, and
 * clicking a row toggles its tick. Done returns the ticked items in param_selected_items along
 * with the full list in PARAM_ITEMS. When nothing is ticked, Done keeps the picker open and shows
 * a toast instead.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

public class SelectMultiItemActivityTest extends AppTest {

    /** The list alone, as the callers (fee structure's and enquiry's batch pickers) give it. */
    private SelectMultiItemActivity open() {
        // Three students with ids 1 to 3, in the order the rows show them.
        ArrayList<Selectable> items = new ArrayList<>();
        String[] names = {"Asha Rao", "Ravi Kumar", "Kiran Das"};
        for (int i = 0; i < names.length; i++) {
            StudentBaseModel student = new StudentBaseModel();
            student.setStudentId(i + 1);
            student.setName(names[i]);
            items.add(student);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMultiItemActivity.class)
                .putParcelableArrayListExtra("param_selectable_list", items);
        SelectMultiItemActivity picker = Robolectric.buildActivity(SelectMultiItemActivity.class, intent).setup().get();
        waitFor(() -> true);
        return picker;
    }

    private static void tick(Activity picker, int row) {
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // Clicking the row's top layout toggles its tick, so a second click on the same row clears
        // it.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_select_item_top).performClick();
        waitFor(() -> true);
    }

    @Test
    public void theTickedItemsAreReturnedOnDone() {
        SelectMultiItemActivity picker = open();
        tick(picker, 0);
        tick(picker, 2);
        picker.findViewById(R.id.b_done).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<Selectable> chosen = result.getParcelableArrayListExtra("param_selected_items");
        // Rows 0 and 2 were ticked, so two items come back in list order: the first and third
        // names.
        assertEquals(2, chosen.size());
        assertEquals("Asha Rao", chosen.get(0).getItemName());
        assertEquals("Kiran Das", chosen.get(1).getItemName());
        // The full list of three is returned alongside the selection.
        assertEquals(3, result.getParcelableArrayListExtra("PARAM_ITEMS").size());
    }

    @Test
    public void doneWithNothingTickedKeepsThePickerOpen() {
        SelectMultiItemActivity picker = open();
        tick(picker, 1);
        // The second click on row 1 clears the first, leaving nothing ticked.
        tick(picker, 1);
        picker.findViewById(R.id.b_done).performClick();

        // With nothing ticked, Done sets no result and the picker stays open, showing a toast.
        assertFalse(picker.isFinishing());
        assertEquals("Atleast one should be selected", ShadowToast.getTextOfLatestToast());
    }
}
