/*
 * Opens the course picker with an empty list, creates a course through its dialog and picks it.
 * The empty view's button opens the create dialog. Submitting the dialog stores a course whose
 * categoryId is the param_add_option_id extra, and the new course then fills the list. Picking
 * that course returns it to the caller under param_selected_item.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.utils.Analytics;
import co.valmera.gca.R;

public class SelectActivityTest extends AppTest {

    /** The batch form's course picker, no courses yet: a course made here is the category's, and is picked. */
    @Test
    public void aCourseCreatedInThePickerIsTheCategorysAndIsPicked() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // An empty selectable list makes the empty view show; the type Course selects what the
        // dialog creates, and 3 is the id that becomes the course's categoryId.
        SelectActivity screen = Robolectric.buildActivity(SelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class)
                .putParcelableArrayListExtra("param_selectable_list", new ArrayList<NameId>())
                .putExtra("param_add_option_type", Analytics.AddOptionType.Course).putExtra("param_add_option_id", 3)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());

        screen.findViewById(R.id.empty_button).performClick();
        // The dialog's view exists only after the button click has been handled, so the wait must
        // come before the input is read.
        waitFor(() -> screen.createItemDialog.getView() != null);
        ((EditText) screen.createItemDialog.getView().findViewById(R.id.et_link_input)).setText("Class 11");
        screen.createItemDialog.getView().findViewById(R.id.b_link_positive).performClick();
        // The empty view hides once the created course is in the list, and only then is the list
        // read below.
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        assertEquals(3, server.records("batch_courses").get(0).get("categoryId").getAsInt());

        SelectSingleItemFragment list = screen.singleItemFragment;
        // Selecting and finishing directly on the fragment sets the activity's result at once,
        // with no wait needed.
        list.setSelectedItem(list.selectableList.get(0));
        list.onDoneClicked();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        NameId picked = shadowOf(screen).getResultIntent().getParcelableExtra("param_selected_item");
        assertEquals("Class 11", picked.getName());
    }
}
