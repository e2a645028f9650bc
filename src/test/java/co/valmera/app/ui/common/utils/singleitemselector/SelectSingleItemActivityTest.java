/*
 * Robolectric tests for the single-item picker. The open helper builds it with three students and
 * the first one as the current choice. Each test either taps a row or not, then confirms with the
 * option_1 menu item, and the result helper reads back what the screen returned. The result helper
 * asserts that the screen is finishing with RESULT_OK before it reads the extra, so it is called
 * only after the screen has been confirmed.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

public class SelectSingleItemActivityTest extends AppTest {

    /** The list and the current choice, as the callers (the dashboard's and the message screen's batch pickers) give them. */
    private SelectSingleItemActivity open() {
        ArrayList<Selectable> items = new ArrayList<>();
        String[] names = {"Asha Rao", "Ravi Kumar", "Kiran Das"};
        // Ids run from 1, so the third row, at position 2, has id 3.
        for (int i = 0; i < names.length; i++) {
            StudentBaseModel student = new StudentBaseModel();
            student.setStudentId(i + 1);
            student.setName(names[i]);
            items.add(student);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSingleItemActivity.class)
                .putParcelableArrayListExtra("param_selectable_list", items).putExtra("param_selected_item", items.get(0));
        SelectSingleItemActivity picker = Robolectric.buildActivity(SelectSingleItemActivity.class, intent).setup().get();
        // One wait on a condition that is already true, before the caller reads the list.
        waitFor(() -> true);
        return picker;
    }

    private static Selectable result(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The choice comes back under the same key the caller used to pass it in.
        return shadowOf(picker).getResultIntent().getParcelableExtra("param_selected_item");
    }

    @Test
    public void theTappedItemIsReturnedOnDone() {
        SelectSingleItemActivity picker = open();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // Checks that position 2 shows the third name before tapping it, so the tap is known to
        // hit that student.
        assertEquals("Kiran Das", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_name)).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The option_1 menu item confirms the choice.
        shadowOf(picker).clickMenuItem(R.id.option_1);

        // The item id comes back as a string: student id 3 gives "3".
        assertEquals("3", result(picker).getItemId());
    }

    @Test
    public void doneWithoutATapReturnsTheCallersChoice() {
        SelectSingleItemActivity picker = open();
        // Confirming without a tap must return the preselected first student.
        shadowOf(picker).clickMenuItem(R.id.option_1);

        assertEquals("Asha Rao", result(picker).getItemName());
    }
}
