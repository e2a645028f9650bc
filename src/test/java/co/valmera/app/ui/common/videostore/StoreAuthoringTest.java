/*
 * Robolectric tests of course authoring. The first test follows a tutor from the course page's
 * options dialog into the edit screen. It trips each validation in turn, reading the snackbar
 * message each time, then saves and checks the course record the fake server holds. The second
 * test adds a sub-category through the category picker's add dialog and checks the new record.
 * Each test seeds the server with seed and sets the session first, so the screens open with that
 * data, and reads the outcome back with server.record and server.records.
 */
package co.valmera.app.ui.common.videostore;

import static co.valmera.app.ui.common.videostore.StoreBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity;
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity;
import co.valmera.gca.R;

/** A tutor edits a store course from its page: its checks (name, validity, reseller share), what is saved and what is then paid. */
public class StoreAuthoringTest extends AppTest {

    private static String error(EditCourseActivity edit) {
        // This only waits until a snackbar exists; from the second error on, the wait passes at
        // once and the text read is whatever the current snackbar shows.
        waitFor(() -> edit.snackbar != null);
        return ((TextView) edit.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static void set(EditCourseActivity edit, int field, String value) {
        ((EditText) edit.findViewById(field)).setText(value);
    }

    /** The course page as its tutor opens it, its overview loaded. */
    private static OnlineBatchDetailActivity page() {
        OnlineBatchDetailActivity page = Robolectric.buildActivity(OnlineBatchDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineBatchDetailActivity.class).putExtra("PARAM_COURSE_ID", 3)).setup().get();
        // The options icon being shown is the sign that the overview has loaded; tests click it
        // next.
        waitFor(() -> page.findViewById(R.id.iv_info).isShown());
        return page;
    }

    @Test
    public void aTutorEditsACourseWithinItsRules() {
        // The tutor id 5 is the same as the tutorId the course is seeded with below.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("store_categories", "id", 1, "name", "Engineering");
        seed("store_categories", "id", 11, "name", "JEE", "parentId", 1);
        // categoryMap ties parent category 1 to sub-category 11; the saved record later holds them
        // as the flat list [1,11].
        seed("courses", "id", 3, "name", "JEE Physics", "description", "Mechanics", "price", 999, "discount", 199, "tutorId", 5,
                "expiryDateValue", 6, "expiryDateType", 2, "categoryMap", JsonParser.parseString("{\"1\":[11]}"),
                "sharedPermissions", JsonParser.parseString("[{\"key\":\"price\",\"label\":\"Price\",\"status\":0}]"));
        OnlineBatchDetailActivity page = page();
        page.findViewById(R.id.iv_info).performClick();
        waitFor(() -> true);
        // The first option of the options dialog starts the edit screen for a result; its intent
        // is taken from the shadow and used to build that screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        EditCourseActivity edit = Robolectric.buildActivity(EditCourseActivity.class, started.intent).setup().get();
        waitFor(() -> text(edit, R.id.et_course_name).equals("JEE Physics"));
        // The validity field is prefilled from expiryDateValue 6.
        assertEquals("6", text(edit, R.id.et_value));
        assertEquals("₹808.00", text(edit, R.id.tv_effective_selling_price));

        set(edit, R.id.et_course_name, "JEE");
        edit.findViewById(R.id.b_done).performClick();
        // A three-letter name is refused; the message sets a minimum of 4 characters.
        assertEquals("Name cant be less than 4 character", error(edit));
        set(edit, R.id.et_course_name, "JEE Physics 2027");
        ((CheckBox) edit.findViewById(R.id.cb_global)).setChecked(true);
        set(edit, R.id.et_min_course_price, "900");
        set(edit, R.id.et_share_percent, "150");
        edit.findViewById(R.id.b_done).performClick();
        // A share of 150 lies outside the allowed 1 to 100.
        assertEquals("share percent should be between 1 to 100", error(edit));
        set(edit, R.id.et_share_percent, "30");
        edit.findViewById(R.id.b_done).performClick();
        // With a share of 30, a minimum price of 900 is refused while the seeded price permission
        // has status 0.
        assertEquals("Minimum course price can 't be greater than the original effective price if Price Permission is off", error(edit));
        set(edit, R.id.et_min_course_price, "500");
        ((RadioButton) edit.findViewById(R.id.rb_lifetime)).setChecked(true);
        set(edit, R.id.et_price, "2400");
        set(edit, R.id.et_discount, "400");
        // With a minimum of 500, lifetime validity and a price of 2400 less 400, every check
        // passes and the screen finishes.
        edit.findViewById(R.id.b_done).performClick();
        waitFor(edit::isFinishing);
        OnlineBatchDetailActivity again = page();
        // The reopened page reads the saved course: 2400 - 400 shows as ₹ 2000/-.
        waitFor(() -> text(again, R.id.tv_overview_price).equals("₹ 2000/-"));

        JsonObject saved = server.record("courses", 3);
        assertEquals("JEE Physics 2027", saved.get("name").getAsString());
        assertEquals(1, saved.get("lifetime").getAsInt());
        assertEquals("30", saved.getAsJsonObject("resalePricing").get("priceShare").getAsString());
        assertEquals("[1,11]", saved.get("categoryId").toString());
        // Lifetime validity is chosen, so the saved course does not have a fixed expiry.
        assertFalse(saved.get("isExpiryFixed").getAsInt() == 1);
        assertEquals("", saved.get("thumbnail").getAsString());
    }

    @Test
    public void aNewSubCategoryIsCreatedAndPicked() {
        session(3, "Asha Rao").commit();
        seed("store_categories", "id", 1, "name", "Engineering");
        MultiItemSelectActivity pick = Robolectric.buildActivity(MultiItemSelectActivity.class, MultiItemSelectActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new java.util.ArrayList<>(), new java.util.ArrayList<>(), 1, 1, 0, "Select Sub Categories")).setup().get();
        waitFor(() -> pick.getSupportFragmentManager().findFragmentByTag("SelectMultiItemFragment") != null);
        // The option_1 menu item opens the add dialog, found by its tag TAG_ADD_SUBC.
        shadowOf(pick).clickMenuItem(R.id.option_1);
        waitFor(() -> pick.getSupportFragmentManager().findFragmentByTag("TAG_ADD_SUBC") != null);
        co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog add =
                (co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog) pick.getSupportFragmentManager().findFragmentByTag("TAG_ADD_SUBC");
        ((EditText) add.requireView().findViewById(R.id.et_link_input)).setText("Mechanics");
        add.requireView().findViewById(R.id.b_link_positive).performClick();
        // The typed name is saved as a second store category.
        waitFor(() -> server.records("store_categories").size() == 2);
        // The new record, the second in the list, takes parentId 1, the only category seeded.
        assertEquals(1, server.records("store_categories").get(1).get("parentId").getAsInt());
    }
}
