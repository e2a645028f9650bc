/*
 * Exercises the store's browse screens against records seeded on the test server. It covers the
 * category listing with search, the store tab on the student home leading to the course list, the
 * list's filter bottom sheet, the launch of a course's detail screen, the guest redirect from a
 * course-list link, and one filter's full option list. Each test commits a session, seeds tables,
 * builds the activity with Robolectric and polls with waitFor until the loaded data shows, then
 * asserts. started, rows and text are small readers shared by the tests.
 */
package co.valmera.app.ui.common.videostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity;
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity;
import co.valmera.app.ui.common.videostore.filter.GenericFilterSheet;
import co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity;
import co.valmera.gca.R;

/** The store's categories, course list (with its filters) and a filter's full option list. */
public class StoreBrowseTest extends AppTest {

    /**
     * Takes the next started activity from the Robolectric shadow and returns its class name, or
     * null if nothing was started. Each call uses up one intent, so a second call sees the next
     * one.
     */
    static String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Counts adapter items, not visible children, so rows that are off screen still count.
     */
    static int rows(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aTabsCategoriesAreSearchedAndOneOpensItsCourses() {
        session(1, "Ravi Kumar").commit();
        // Seeds two categories under tab 5 and one under tab 6. Only the first has a deeplink, and
        // its paramTwo is the query the course list should receive.
        seed("store_categories", "tabCategoryId", 5, "name", "Physics",
                "deeplink", JsonParser.parseString("{\"screen\":\"SCREEN_COURSE_LISTING\",\"paramOne\":\"5\",\"paramTwo\":\"categoryId=[1]\"}"));
        seed("store_categories", "tabCategoryId", 5, "name", "Chemistry");
        seed("store_categories", "tabCategoryId", 6, "name", "Art");
        CategoryListingActivity categories = Robolectric.buildActivity(CategoryListingActivity.class,
                CategoryListingActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        // The screen is opened for tab 5, so the tab 6 category is left out and two rows show.
        waitFor(() -> rows(categories, R.id.rv_categories) == 2);

        ((EditText) categories.findViewById(R.id.et_search)).setText("chem");
        // "chem" matches only Chemistry even though the name starts with a capital, so the search
        // ignores case.
        waitFor(() -> rows(categories, R.id.rv_categories) == 1);
        ((EditText) categories.findViewById(R.id.et_search)).setText("bio");
        // No category contains "bio", so the empty-state view shows instead of rows.
        waitFor(() -> categories.findViewById(R.id.ll_no_data).isShown());
        ((EditText) categories.findViewById(R.id.et_search)).setText("");
        // Clearing the search brings both rows back, and row 0 is the category with the deeplink.
        waitFor(() -> rows(categories, R.id.rv_categories) == 2);
        ((RecyclerView) categories.findViewById(R.id.rv_categories)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(CourseListingActivity.class.getName(), next.getComponent().getClassName());
        // The deeplink's paramTwo reaches the course list unchanged as PARAM_QUERY_PARAM.
        assertEquals("categoryId=[1]", next.getStringExtra("PARAM_QUERY_PARAM"));

        // Without a category id the screen closes at once.
        assertTrue(Robolectric.buildActivity(CategoryListingActivity.class,
                CategoryListingActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get().isFinishing());
    }

    @Test
    public void theStoreTabOpensTheCourseListWhichFiltersAndOpensACourse() {
        session(1, "Ravi Kumar").commit();
        // Seeds a home tab for user type 1 that opens the store. The courses include one
        // unpublished draft, and user 1 has a purchase of course 4.
        seed("home_tabs", "userType", 1, "screen", "SCREEN_STORE", "name", "Store");
        seed("courses", "id", 3, "name", "JEE Physics", "price", 999, "discount", 199, "isPublished", 1, "level", 2);
        seed("courses", "id", 4, "name", "NEET Biology", "price", 500, "discount", 0, "isPublished", 1, "level", 1);
        seed("courses", "id", 5, "name", "Draft", "isPublished", 0);
        seed("course_purchases", "courseId", 4, "userId", 1);
        JsonArray options = JsonParser.parseString("[{\"id\":1,\"name\":\"Basic\"},{\"id\":2,\"name\":\"Advanced\"}]").getAsJsonArray();
        seed("store_filters", "title", "Level", "paramKey", "level", "filterType", "check", "options", options);
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        waitFor(() -> home.findViewById(R.id.tv_list_title) != null && home.findViewById(R.id.tv_list_title).isShown());
        waitFor(() -> rows(home, R.id.rv_items) == 2);   // the draft is not in the store tab
        home.findViewById(R.id.tv_list_title).performClick();
        // The home screen can start other activities first, so intents are taken one by one until
        // the course list's intent turns up.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (!CourseListingActivity.class.getName().equals(next.getComponent().getClassName())) next = shadowOf(home).getNextStartedActivity();

        CourseListingActivity list = Robolectric.buildActivity(CourseListingActivity.class, next).setup().get();
        // Two published courses give the heading Courses(2). The draft is left out here as well.
        waitFor(() -> text(list, R.id.tv_course_count).equals("Courses(2)"));
        RecyclerView courses = list.findViewById(R.id.rvCourses);
        waitFor(() -> courses.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is expected to be the course the session user bought, and its subtitle reads
        // Purchased.
        assertEquals("Purchased", ((TextView) courses.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_entry_subtitle)).getText().toString());

        // Filters load apart from the courses, so the test waits for the one seeded Level filter
        // before it opens the sheet.
        waitFor(() -> list.getFilters().size() == 1);
        list.findViewById(R.id.iv_filter).performClick();
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET") != null);
        // In ll_filters, children 1 and 2 are the Basic and Advanced check boxes, in the order of
        // the seeded options.
        GenericFilterSheet sheet = (GenericFilterSheet) list.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");
        ((CheckBox) ((android.view.ViewGroup) sheet.requireView().findViewById(R.id.ll_filters)).getChildAt(1)).setChecked(true);
        sheet.dismiss();   // Basic, ticked without Apply, is not picked
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET") == null);
        list.findViewById(R.id.iv_filter).performClick();
        // After reopening, the test still reads views through the earlier sheet reference, so it
        // expects the same sheet instance to be shown again.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET") != null);
        ((CheckBox) ((android.view.ViewGroup) sheet.requireView().findViewById(R.id.ll_filters)).getChildAt(2)).setChecked(true);
        sheet.requireView().findViewById(R.id.btn_apply).performClick();
        // Advanced has id 2, and only the first course has level 2, so one course remains.
        waitFor(() -> text(list, R.id.tv_course_count).equals("Courses(1)"));
        // The picked option is sent as level=2 at the start of the course query string.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /courses?level=2&")));

        courses.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent course = shadowOf(list).getNextStartedActivity();
        assertEquals(OnlineBatchDetailActivity.class.getName(), course.getComponent().getClassName());
        // The one remaining row is course 3, and its id goes to the detail screen as
        // PARAM_COURSE_ID.
        assertEquals(3, course.getIntExtra("PARAM_COURSE_ID", -1));
    }

    @Test
    public void aGuestFollowingACourseListLinkIsSentToLogin() {
        // Under a user type 4 session, a course-list link starts the login screen and closes the
        // list.
        session(4, "Guest").commit();
        CourseListingActivity list = Robolectric.buildActivity(CourseListingActivity.class, link("https://valmera.app/gca/courses?tabCategoryId=5")).setup().get();
        assertEquals(LoginLandingActivity.class.getName(), started(list));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aFiltersOptionsAreSearchedAndThePickGoesBack() {
        session(1, "Ravi Kumar").commit();
        // Seeds three options of filter 9. The test expects Marathi, the third one seeded, under
        // key 3 in the result map.
        for (String name : new String[]{"Hindi", "English", "Marathi"}) seed("store_filter_options", "filterId", 9, "name", name);
        AllFiltersActivity all = Robolectric.buildActivity(AllFiltersActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllFiltersActivity.class)
                .putExtra(AllFiltersActivity.EXTRA_TYPE_ID, 9).putExtra(AllFiltersActivity.EXTRA_TYPE, "radio").putExtra(AllFiltersActivity.EXTRA_TITLE, "Language")).setup().get();
        waitFor(() -> rows(all, R.id.rvAllFilters) == 3);
        ((EditText) all.findViewById(R.id.et_search)).setText("ar");
        waitFor(() -> rows(all, R.id.rvAllFilters) == 1);
        ((CheckBox) ((RecyclerView) all.findViewById(R.id.rvAllFilters)).findViewHolderForAdapterPosition(0).itemView).setChecked(true);
        // Done returns RESULT_OK with a serializable map of the picked options, keyed by option
        // id.
        all.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        java.util.Map<?, ?> picked = (java.util.Map<?, ?>) shadowOf(all).getResultIntent().getSerializableExtra(AllFiltersActivity.SELECTED_IDS);
        assertEquals(1, picked.size());
        assertEquals("Marathi", ((NameId) picked.get(3)).getName());
    }
}
