/*
 * Drives the multi-item picker activity under Robolectric. A list of Selectable models goes in
 * through the "param_selectable_list" extra, rows are ticked by clicking each row's top layout,
 * and Done is pressed. The tests then read back the result intent: "param_selected_items" holds
 * the ticked items in list order, and "PARAM_ITEMS" holds the whole list with each item's flag.
 * open and tick serve the first two tests. The third test builds its own batch list so that one
 * item starts selected, and rows reads each row's name and tick state from the drawable its circle
 * was built from.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

public class SelectMultiItemActivityTest extends AppTest {

    /** The list alone, as the callers (fee structure's and enquiry's batch pickers) give it. */
    private SelectMultiItemActivity open() {
        // Three students with ids 1 to 3. Their order here is the row order, so row 0 is the first
        // name and row 2 is the third.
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
        // The condition already holds, so this call adds no wait for a result; it only runs
        // whatever waitFor does before it checks.
        waitFor(() -> true);
        return picker;
    }

    /**
     * Toggles a row by clicking its top layout. findViewHolderForAdapterPosition gives null for a
     * row that is not bound, so row must be one the list has laid out.
     */
    private static void tick(Activity picker, int row) {
        RecyclerView list = picker.findViewById(R.id.rv_list);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_select_item_top).performClick();
        waitFor(() -> true);
    }

    @Test
    public void theTickedItemsAreReturnedOnDone() {
        SelectMultiItemActivity picker = open();
        // Rows 0 and 2 are ticked and row 1 is left alone, so two of the three items are expected
        // back, in row order.
        tick(picker, 0);
        tick(picker, 2);
        picker.findViewById(R.id.b_done).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<Selectable> chosen = result.getParcelableArrayListExtra("param_selected_items");
        assertEquals(2, chosen.size());
        assertEquals("Asha Rao", chosen.get(0).getItemName());
        assertEquals("Kiran Das", chosen.get(1).getItemName());
        // The full list also comes back, ticked or not, so the caller still gets all three items.
        assertEquals(3, result.getParcelableArrayListExtra("PARAM_ITEMS").size());
    }

    @Test
    public void doneWithNothingTickedKeepsThePickerOpen() {
        SelectMultiItemActivity picker = open();
        // Clicking the same row twice turns its tick off again, so nothing is selected even though
        // rows were clicked.
        tick(picker, 1);
        tick(picker, 1);
        picker.findViewById(R.id.b_done).performClick();

        // Done with an empty selection does not finish the activity and shows a toast instead.
        assertFalse(picker.isFinishing());
        assertEquals("Atleast one should be selected", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The fee structure's batches reopened with one picked before (its flag set, as the picker returned it): Select All
     * ticks every row and returns every batch picked.
     */
    @Test
    public void selectAllKeepsTheBatchPickedBefore() {
        ArrayList<BatchBaseModel> batches = new ArrayList<>();
        String[] names = {"Physics XI", "Chemistry XI", "Maths XI"};
        for (int i = 0; i < names.length; i++) {
            BatchBaseModel batch = new BatchBaseModel();
            batch.setBatchId(i + 1);
            batch.setName(names[i]);
            batches.add(batch);
        }
        // The middle batch carries its picked flag before it goes into the intent, the way a batch
        // returned earlier by the picker would.
        batches.get(1).setIsSelected(true);
        SelectMultiItemActivity picker = Robolectric.buildActivity(SelectMultiItemActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectMultiItemActivity.class).putParcelableArrayListExtra("param_selectable_list", batches)).setup().get();
        waitFor(() -> true);
        // Only the preset flag shows as ticked at the start, so the picker takes each row's state
        // from the item's own flag.
        assertEquals(Arrays.asList("Physics XI", "Chemistry XI (ticked)", "Maths XI"), rows(picker));

        // option_1 is the menu item the test uses as Select All.
        shadowOf(picker).clickMenuItem(R.id.option_1);
        waitFor(() -> true);
        assertEquals(Arrays.asList("Physics XI (ticked)", "Chemistry XI (ticked)", "Maths XI (ticked)"), rows(picker));
        picker.findViewById(R.id.b_done).performClick();
        ArrayList<BatchBaseModel> returned = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("PARAM_ITEMS");
        // Every returned batch must carry its flag, so Select All must not untick the one picked
        // before. The batch name is the assert message, so a failure names the row.
        for (BatchBaseModel batch : returned) assertTrue(batch.getName(), batch.isSelected());
        assertEquals(3, shadowOf(picker).getResultIntent().getParcelableArrayListExtra("param_selected_items").size());
    }

    /** The rows as shown: each name, with " (ticked)" when its circle is filled. */
    private static List<String> rows(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // measure and layout give the RecyclerView a 600 by 1000 area so it binds view holders.
        // Without a layout pass, the holder lookups below would return null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Robolectric's drawable shadow reports the resource the background was created from.
            // A row counts as ticked only when that resource is the filled green circle.
            boolean ticked = shadowOf(row.findViewById(R.id.rl_selected).getBackground()).getCreatedFromResId() == R.drawable.shape_circle_filled_green;
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + (ticked ? " (ticked)" : ""));
        }
        return rows;
    }
}
