/*
 * Drives a course's management screens as its own tutor. Each test builds the course page, clicks
 * a menu item or option, then opens the next screen from the intent the last one started, because
 * Robolectric does not launch started activities itself. Records seeded on the test server stand
 * in for the backend, and each action's effect is checked by reading them back through
 * server.record and server.records. Results between screens are passed back by hand with
 * receiveResult, so the order of open, click and receiveResult in each test follows the app's own
 * flow.
 */
package co.valmera.app.ui.common.videostore;

import static co.valmera.app.ui.common.videostore.StoreBrowseTest.rows;
import static co.valmera.app.ui.common.videostore.StoreBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity;
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity;
import co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity;
import co.valmera.app.ui.common.videostore.filter.GenericFilterSheet;
import co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity;
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.gca.R;

/** A course's tutor, from its page's menu: its faculties, its settings (tabs, delete) and recommending it to students. */
public class StoreManageTest extends AppTest {

    /** The tutor's course page (course 3), its overview loaded. */
    private OnlineBatchDetailActivity page() {
        // The session's tutor id 5 matches the tutorId seeded for course 3 on the next line, which
        // makes the page treat the user as that course's own tutor.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("courses", "id", 3, "name", "JEE Physics", "tutorId", 5, "price", 999, "discount", 0);
        OnlineBatchDetailActivity page = Robolectric.buildActivity(OnlineBatchDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineBatchDetailActivity.class).putExtra("PARAM_COURSE_ID", 3)).setup().get();
        // The info icon shows only once the overview has loaded, so callers get a page that is
        // ready for menu clicks.
        waitFor(() -> page.findViewById(R.id.iv_info).isShown());
        return page;
    }

    /**
     * Runs the screen through its full setup lifecycle, from an intent that another screen
     * started.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns null while the position is not laid out yet, so callers wait for the rows before
     * using this.
     */
    private static RecyclerView.ViewHolder row(Activity screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theTutorRemovesAndAddsFacultiesAndSeesTheirPermissions() {
        OnlineBatchDetailActivity page = page();
        // Only the first of these two faculties belongs to course 3; the one on course 4 must not
        // be listed, which is why the count below is 1.
        seed("faculties", "courseId", 3, "name", "Ravi Kumar", "mobile", "9876500001", "isActive", 1);
        seed("faculties", "courseId", 4, "name", "Gita Sen", "mobile", "9876500003", "isActive", 1);
        // This tutor record is what the add-faculty sheet later offers as its first recommended
        // row.
        seed("tutors", "name", "Meera Iyer", "mobile", "9876500002", "premiumType", "faculty");
        seed("faculty_permissions", "text", "What can a faculty do?", "line1", "A faculty of this course",
                "doList", JsonParser.parseString("[\"Add content\"]"), "dontList", JsonParser.parseString("[\"Delete the course\"]"));
        shadowOf(page).clickMenuItem(R.id.option_faculties);
        StoreFacultiesActivity faculties = open(StoreFacultiesActivity.class, shadowOf(page).getNextStartedActivity());
        waitFor(() -> rows(faculties, R.id.rv_store_faculties) == 1);
        assertEquals("Faculties (1)", text(faculties, R.id.tv_faculties_course));

        faculties.findViewById(R.id.tv_view_faculty_permission).performClick();
        StoreFacultyPermissionActivity permissions = open(StoreFacultyPermissionActivity.class, shadowOf(faculties).getNextStartedActivity());
        assertEquals("A faculty of this course", text(permissions, R.id.tv_faculty_permission_text));
        // The do list and the don't list hold one entry each, so the permissions list shows 2
        // rows.
        assertEquals(2, rows(permissions, R.id.rv_faculty_permission));

        row(faculties, R.id.rv_store_faculties, 0).itemView.findViewById(R.id.iv_remove_faculty).performClick();
        // Removing asks for confirmation first; the positive button of that latest dialog is what
        // sends the change.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
        waitFor(() -> rows(faculties, R.id.rv_store_faculties) == 0);
        // Removal keeps the record and sets its isActive to 0 instead of deleting it.
        assertEquals(0, server.record("faculties", 1).get("isActive").getAsInt());

        faculties.findViewById(R.id.tv_add_faculty).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet loads its recommendations asynchronously, so its first row is awaited before
        // it is clicked.
        waitFor(() -> ((RecyclerView) sheet.findViewById(R.id.rv_recommended_faculties)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) sheet.findViewById(R.id.rv_recommended_faculties)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
        waitFor(() -> rows(faculties, R.id.rv_store_faculties) == 1);
        // Index 2 is the third faculty record, after the two seeded above, so it is the one just
        // added.
        JsonObject added = server.records("faculties").get(2);
        assertEquals(3, added.get("courseId").getAsInt());
        assertEquals("Meera Iyer", added.get("name").getAsString());

        ((SearchView) faculties.findViewById(R.id.search_view)).setQuery("ravi", false);
        // The only faculty listed now is the added one, whose name lacks "ravi", so the search
        // leaves no rows.
        waitFor(() -> rows(faculties, R.id.rv_store_faculties) == 0);
    }

    @Test
    public void theSettingsReorderTheCoursesTabsAndDeleteIt() {
        OnlineBatchDetailActivity page = page();
        shadowOf(page).clickMenuItem(R.id.option_1);
        // Settings is started for a result, so the request intent is kept in order to answer it at
        // the end.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        OnlineBatchSettingsActivity settings = open(OnlineBatchSettingsActivity.class, started.intent);

        settings.findViewById(R.id.ll_reorder_tabs).performClick();
        BatchTabsSettingsActivity tabs = open(BatchTabsSettingsActivity.class, shadowOf(settings).getNextStartedActivity());
        waitFor(() -> rows(tabs, R.id.rv_tabs) == 3);
        // Moving the first of the 3 tabs down changes the order that is sent on save; the saved
        // course's first tab is then expected to carry tabId 3.
        row(tabs, R.id.rv_tabs, 0).itemView.findViewById(R.id.iv_tab_down).performClick();
        tabs.findViewById(R.id.b_save_tabs).performClick();
        // The saved course is read only after the tabs screen finishes, once saving has closed it.
        waitFor(tabs::isFinishing);
        assertEquals(3, server.record("courses", 3).getAsJsonArray("tabs").get(0).getAsJsonObject().get("tabId").getAsInt());

        settings.findViewById(R.id.ll_delete).performClick();
        // The confirmation is shown as a fragment, and it is found by its tag once it has been
        // committed.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null);
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        // After deleting the course, the settings screen ends with result code 70, and that same
        // code is handed to the page below.
        assertEquals(70, shadowOf(settings).getResultCode());
        assertTrue(server.records("courses").isEmpty());
        shadowOf(page).receiveResult(started.intent, 70, null);
        // Given that result, the page moves on to the login landing screen.
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Which of the options edit, publish, remove and feature course 4's sheet offers tutor 5 (1 shown). */
    private String optionsOfAnotherTutorsCourse() {
        // Built without page(), so it uses the session and seeds that the calling test has set up.
        OnlineBatchDetailActivity page = Robolectric.buildActivity(OnlineBatchDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineBatchDetailActivity.class).putExtra("PARAM_COURSE_ID", 4)).setup().get();
        waitFor(() -> page.findViewById(R.id.iv_info).isShown());
        page.findViewById(R.id.iv_info).performClick();
        waitFor(() -> true);
        StringBuilder shown = new StringBuilder();
        // Each option appends 1 if visible and 0 if not, in the order edit, publish, remove,
        // feature, so "1000" means only edit is offered.
        for (int option : new int[]{R.id.tv_option_1, R.id.tv_option_3, R.id.tv_option_4, R.id.tv_option_5})
            shown.append(ShadowDialog.getLatestDialog().findViewById(option).getVisibility() == android.view.View.VISIBLE ? 1 : 0);
        return shown.toString();
    }

    @Test
    public void anotherTutorsCourseOffersOnlyWhatItsFacultyPermissionsGrantAFaculty() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("courses", "id", 4, "name", "Partner Biology", "tutorId", 9, "price", 500);
        // Course 4 belongs to tutor 9 and the session's tutor is not yet its faculty, so none of
        // the four options shows.
        assertEquals("0000", optionsOfAnotherTutorsCourse());
        // Seeding the session user as an active faculty of course 4, with "Edit course" in the do
        // list, brings up the edit option alone; remove stays hidden because it is in the don't
        // list.
        seed("faculties", "courseId", 4, "name", "Asha Rao", "mobile", "9876543210", "isActive", 1);
        seed("faculty_permissions", "doList", JsonParser.parseString("[\"Add content\", \"Edit course\"]"), "dontList", JsonParser.parseString("[\"Remove course\"]"));
        assertEquals("1000", optionsOfAnotherTutorsCourse());
    }

    @Test
    public void aRemovedCourseClosesItsPage() {
        OnlineBatchDetailActivity page = page();
        page.findViewById(R.id.iv_info).performClick();
        waitFor(() -> true);
        // Option 4 is the remove option; confirming it deletes the course and closes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
        waitFor(page::isFinishing);
        assertTrue(server.records("courses").isEmpty());
    }

    @Test
    public void theTutorRecommendsTheCourseToFilteredStudents() {
        OnlineBatchDetailActivity page = page();
        // seed returns the stored record, so the student's userId, 21, is read back for the final
        // check.
        int ravi = seed("students", "userId", 21, "name", "Ravi Kumar", "mobile", "9876500001", "batchIds", JsonParser.parseString("[7]")).get("userId").getAsInt();
        seed("students", "name", "Sita Devi", "mobile", "9876500004", "batchIds", JsonParser.parseString("[8]"));
        // A single checkbox filter on batchIds whose options are batches 7 and 8, the batches of
        // the two students seeded above.
        seed("recommend_filters", "id", 1, "title", "Batch", "paramKey", "batchIds", "filterType", "checkbox",
                "options", JsonParser.parseString("[{\"id\":7,\"name\":\"Physics XI\"},{\"id\":8,\"name\":\"Physics XII\"}]"));
        shadowOf(page).clickMenuItem(R.id.option_recommend);
        RecommendCourseActivity recommend = open(RecommendCourseActivity.class, shadowOf(page).getNextStartedActivity());
        // Sending with no recipient is refused with a toast before anything reaches the server.
        recommend.findViewById(R.id.b_done).performClick();
        assertEquals("Please Select atleast one recipient", ShadowToast.getTextOfLatestToast());

        recommend.findViewById(R.id.iv_add_recipient).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(recommend).getNextStartedActivityForResult();
        RecommendReceiptActivity receipt = open(RecommendReceiptActivity.class, pick.intent);
        // Both student rows and the filter definitions must be loaded before the filter sheet can
        // be opened with its options.
        waitFor(() -> rows(receipt, R.id.rv_data) == 2 && !receipt.getFilters().isEmpty());
        assertEquals("Students (2)", text(receipt, R.id.tv_count));
        receipt.findViewById(R.id.tvFilter).performClick();
        waitFor(() -> receipt.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET") != null);
        GenericFilterSheet sheet = (GenericFilterSheet) receipt.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");
        ((CheckBox) ((ViewGroup) sheet.requireView().findViewById(R.id.ll_filters)).getChildAt(1)).setChecked(true);
        // The box checked just before narrows the list to the one student in batch 7, whose id is
        // the one sent at the end.
        sheet.requireView().findViewById(R.id.btn_apply).performClick();
        waitFor(() -> rows(receipt, R.id.rv_data) == 1);
        receipt.findViewById(R.id.btn_done).performClick();
        // Filtering alone selects nobody, so done is still refused until a row is checked.
        assertEquals("Please Select atleast one recipient", ShadowToast.getTextOfLatestToast());
        ((CheckBox) row(receipt, R.id.rv_data, 0).itemView).setChecked(true);
        receipt.findViewById(R.id.btn_done).performClick();
        // The picker's result is passed back by hand, since the two screens were built separately
        // and Robolectric does not deliver it between them.
        shadowOf(recommend).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(receipt).getResultIntent());

        recommend.findViewById(R.id.b_done).performClick();
        // Once a recipient is chosen, the title is checked next.
        assertEquals("Please Input title", ShadowToast.getTextOfLatestToast());
        ((EditText) recommend.findViewById(R.id.et_recommend_title)).setText("New batch");
        ((EditText) recommend.findViewById(R.id.et_recommend_text)).setText("Join JEE Physics");
        // The donut shows the message's length: "Join JEE Physics" has 16 characters.
        assertEquals("16", text(recommend, R.id.donut_progress));
        recommend.findViewById(R.id.b_done).performClick();
        waitFor(recommend::isFinishing);
        JsonObject sent = server.records("course_recommendations").get(0);
        assertEquals(3, sent.get("courseId").getAsInt());
        // userIds is serialised as a JSON array, so a single recipient with id 21 reads "[21]".
        assertEquals("[" + ravi + "]", sent.get("userIds").toString());
        assertEquals("New batch", sent.get("title").getAsString());
    }
}
