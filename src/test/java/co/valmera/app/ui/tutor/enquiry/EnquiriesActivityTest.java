/*
 * Checks the enquiry list screen. It is opened from the home drawer's deep link or directly, and
 * the list loaded for the tutor is shown in enquiries. Helpers seed a logged-in tutor and
 * enquiries, open the screen and wait for its first load, and skip intents without a component.
 * The tests cover premium and non-premium access, the caretaker's tutor switch, the server queries
 * behind search, sort, paging and filters, and bulk assignment and SMS of selected leads. A
 * non-null enquiries list means the first load has finished.
 */
package co.valmera.app.ui.tutor.enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.valmera.app.ui.tutor.enquiry.list.EnquiriesActivity;
import co.valmera.app.ui.tutor.enquiry.list.filter.EnquiryFilterActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class EnquiriesActivityTest extends AppTest {

    /** A logged-in tutor (tutor id 5) with the premium status given. */
    private void tutor(int premiumStatus) {
        // premiumStatus 1 lets the tutor add enquiries; 0 makes the list read-only, as the tests
        // below show.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("tutors", "id", 5, "name", "Asha Rao", "premiumStatus", premiumStatus);
    }

    private void enquiry(int tutorId, String name, String status, String source) {
        // The day in createdAt is the count of enquiries already seeded plus one, so the n-th
        // enquiry gets day n and later seeds are newer.
        seed("enquiries", "tutorId", tutorId, "name", name, "mobile", "9876500011", "status", status, "source", source,
                "createdAt", "2024-05-0" + (server.records("enquiries").size() + 1) + "T10:00:00.000Z");
    }

    private EnquiriesActivity open() {
        EnquiriesActivity list = Robolectric.buildActivity(EnquiriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnquiriesActivity.class)).setup().get();
        // Returns once the screen's first server load has filled enquiries, so callers can read
        // the list straight away.
        waitFor(() -> list.enquiries != null);
        return list;
    }

    private static Intent started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(screen).getNextStartedActivity();
        return next;
    }

    private static String names(EnquiriesActivity list) {
        StringBuilder names = new StringBuilder();
        // Joins the shown names with commas, so order and filtering can be checked in one
        // assertion.
        for (Enquiry enquiry : list.enquiries) names.append(names.length() == 0 ? "" : ",").append(enquiry.getName());
        return names.toString();
    }

    @Test
    public void theDrawerOpensTheTutorsEnquiriesAndAPremiumTutorAddsOne() {
        tutor(1);
        enquiry(5, "Kiran", "hot", "Justdial");
        enquiry(5, "Meena", "open", "Reference");
        // An enquiry of tutor 9 is seeded to prove the list holds only the logged-in tutor's own.
        enquiry(9, "Another tutor's lead", "open", "Justdial");
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        JsonObject link = new JsonObject();
        link.addProperty("screen", "SCREEN_ENQUIRY");
        // The drawer option carries its deep link as a JSON object with screen SCREEN_ENQUIRY, and
        // tapping the option routes to EnquiriesActivity.
        seed("drawer_options", "userType", 3, "displayName", "Enquiries", "deeplink", link);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.rv_drawer_options.getAdapter() != null && home.rv_drawer_options.getAdapter().getItemCount() == 1);
        home.rv_drawer_options.measure(0, 0);
        home.rv_drawer_options.layout(0, 0, 600, 1000);
        // findViewHolderForAdapterPosition needs the laid-out list, so the drawer list is measured
        // and laid out first.
        home.rv_drawer_options.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent route = started(home);
        assertEquals(EnquiriesActivity.class.getName(), route.getComponent().getClassName());

        EnquiriesActivity list = Robolectric.buildActivity(EnquiriesActivity.class, route).setup().get();
        waitFor(() -> list.enquiries != null);
        assertEquals("Kiran,Meena", names(list));
        assertEquals("2 enquiries", list.getSupportActionBar().getSubtitle().toString());
        // The tutors card stays hidden when the tutor cares for no other tutor.
        assertEquals(View.GONE, list.cv_tutors.getVisibility());

        shadowOf(list).clickMenuItem(R.id.item_add);
        assertEquals(AddEnquiryActivity.class.getName(), started(list).getComponent().getClassName());
    }

    @Test
    public void withoutPremiumTheListIsReadOnlyWithItsHelpVideo() {
        tutor(0);
        enquiry(5, "Kiran", "hot", "Justdial");
        // The help videos are read from preferences as a JSON array. The entry whose type is
        // "enquiry" supplies the button text and the address opened with ACTION_VIEW.
        RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", 0).edit().putString("PREF_KEY_HELP_VIDEOS",
                "[{\"type\":\"enquiry\",\"buttonText\":\"How enquiries work\",\"url\":\"https://youtu.be/abc\"}]").commit();

        EnquiriesActivity list = open();
        assertEquals("Kiran", names(list));
        assertFalse(list.isEditable);
        shadowOf(list).clickMenuItem(R.id.item_add);
        assertEquals("You can't Add Enquiry", ShadowToast.getTextOfLatestToast());
        // A non-premium add only shows the toast and starts nothing.
        assertEquals(null, started(list));

        assertEquals(View.VISIBLE, list.ll_help_videos.getVisibility());
        assertEquals("How enquiries work", ((android.widget.TextView) list.findViewById(R.id.tv_help_text)).getText().toString());
        list.ll_help_videos.performClick();
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/abc", video.getDataString());
    }

    @Test
    public void aCaretakerSeesThePremiumTutorsItCaresForAndViewsTheirEnquiries() {
        tutor(1);
        JsonArray caretakers = new JsonArray();
        caretakers.add(5);
        // Tutor 5 is listed as caretaker of two tutors, but only the premium one, Dev Rao, appears
        // with Asha Rao in the tutors card, giving two entries.
        seed("tutors", "id", 7, "name", "Dev Rao", "premiumStatus", 1, "caretakerIds", caretakers);
        seed("tutors", "id", 8, "name", "Not premium", "premiumStatus", 0, "caretakerIds", caretakers);
        enquiry(5, "Kiran", "hot", "Justdial");
        enquiry(7, "Dev's lead", "open", "Reference");

        EnquiriesActivity list = open();
        assertEquals(View.VISIBLE, list.cv_tutors.getVisibility());
        assertEquals(2, list.tutorsAdapter.getItemCount());
        assertEquals("Asha Rao", list.tv_name.getText().toString());
        assertEquals("Kiran", names(list));

        // Picking another tutor finishes this screen and starts a fresh one. That new screen loads
        // Dev Rao's enquiries and shows his name.
        list.onTutorSelected(list.tutorsAdapter.getTutors().get(1));
        Intent restart = started(list);
        assertTrue(list.isFinishing());
        EnquiriesActivity other = Robolectric.buildActivity(EnquiriesActivity.class, restart).setup().get();
        waitFor(() -> other.enquiries != null && other.enquiries.size() == 1 && other.enquiries.get(0).getName().startsWith("Dev"));
        assertEquals("Dev Rao", other.tv_name.getText().toString());
    }

    @Test
    public void searchSortAndPagesReachTheServer() {
        tutor(1);
        for (int i = 1; i <= 25; i++) seed("enquiries", "tutorId", 5, "name", "Lead " + i, "createdAt", String.format("2024-05-%02dT10:00:00.000Z", i));

        EnquiriesActivity list = open();
        // The first page holds 20 of the 25 enquiries, while the subtitle shows the server's total
        // of 25.
        assertEquals(20, list.enquiries.size());
        assertEquals("25 enquiries", list.getSupportActionBar().getSubtitle().toString());
        // The tall exact layout puts every loaded row on screen, so a small scroll reaches the end
        // and loads page 2, bringing the list to 25.
        list.rv_enquiries.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.rv_enquiries.layout(0, 0, 600, 40000);
        list.rv_enquiries.scrollBy(0, 10);
        waitFor(() -> list.enquiries.size() == 25);

        list.showSortSheet();
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.tv_ra).performClick();
        // Choosing a sort reloads from page 1, so the list drops back to 20. The request sorts by
        // createdAt descending, which puts Lead 25, the newest, first.
        waitFor(() -> list.enquiries.size() == 20 && list.enquiries.get(0).getName().equals("Lead 25"));
        assertTrue(server.requests().contains("GET /enquiries?tutorId=5&_sort=createdAt&_order=desc&_page=1&_limit=20"));

        list.search_view.setQuery("Lead 1", false);
        // The query goes to the server as _q. "Lead 1" matches Lead 1 and Lead 10 through Lead 19,
        // which makes 11.
        waitFor(() -> list.enquiries.size() == 11);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("_q=Lead 1")));
    }

    @Test
    public void theFiltersChosenOnTheFilterScreenReachTheServer() {
        tutor(1);
        enquiry(5, "Kiran", "hot", "Justdial");
        enquiry(5, "Meena", "hot", "Reference");
        enquiry(5, "Ravi", "open", "Justdial");
        EnquiriesActivity list = open();

        AddEnquiryActivityTest.tap(list.ll_filter);
        Intent filters = started(list);
        EnquiryFilterActivity screen = Robolectric.buildActivity(EnquiryFilterActivity.class, filters).setup().get();
        // The sources list holds each distinct seeded source, Justdial and Reference. Hot is the
        // status at index 1.
        waitFor(() -> screen.sourcesAdapter.getItemCount() == 2);
        assertEquals("Justdial", screen.sourcesAdapter.getItemList().get(0).getItemName());
        assertEquals("Hot", screen.statusAdapter.getItemList().get(1).getItemName());
        screen.statusAdapter.onItemClicked(screen.statusAdapter.getItemList().get(1));
        screen.sourcesAdapter.onItemClicked(screen.sourcesAdapter.getItemList().get(0));
        // Picking one status and one source makes the title count two filters.
        assertEquals("Filters(2)", screen.getSupportActionBar().getTitle().toString());
        AddEnquiryActivityTest.tap(screen.findViewById(R.id.b_done));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(list).receiveResult(filters, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> list.enquiries.size() == 1);
        assertEquals("Kiran", names(list));
        // Both filters are sent as query parameters, and only Kiran is both hot and from Justdial.
        assertTrue(server.requests().contains("GET /enquiries?tutorId=5&status=hot&source=Justdial&_page=1&_limit=20"));
    }

    @Test
    public void selectedLeadsAreAssignedTogetherAndCanBeTexted() {
        tutor(1);
        seed("tutors", "id", 6, "name", "Dev Rao", "premiumStatus", 1);
        enquiry(5, "Kiran", "hot", "Justdial");
        enquiry(5, "Meena", "hot", "Reference");
        enquiry(5, "Ravi", "open", "Justdial");
        EnquiriesActivity list = open();

        // The select row selects every enquiry, and the listener call then deselects Meena,
        // enquiry 2, leaving enquiries 1 and 3.
        AddEnquiryActivityTest.tap(list.ll_select);
        list.adapter.listener.onSelectionChanged(list.enquiries.get(1), false);
        AddEnquiryActivityTest.tap(list.findViewById(R.id.fab_enquiry));
        assertTrue(list.actionSheet.isShowing());
        list.actionSheet.findViewById(R.id.tv_option_1).performClick();
        Intent assign = started(list);
        // The bulk picker is started with PARAM_TYPE 2, unlike the form's 1.
        assertEquals(2, assign.getIntExtra("PARAM_TYPE", 0));

        AssignLeadActivity picker = Robolectric.buildActivity(AssignLeadActivity.class, assign).setup().get();
        waitFor(() -> picker.items.size() == 2);
        picker.selectorFragment.setSelectedItem(picker.items.get(1));
        AddEnquiryActivityTest.tap(picker.selectorFragment.requireView().findViewById(R.id.b_done));
        waitFor(picker::isFinishing);
        // Assigning updates only the selected enquiries: 1 and 3 get Dev Rao, and 2 keeps no
        // assignee.
        assertEquals("Dev Rao", server.record("enquiries", 1).get("assignedLeadName").getAsString());
        assertEquals(null, server.record("enquiries", 2).get("assignedLeadName"));
        assertEquals("6", server.record("enquiries", 3).get("assignedLead").getAsString());

        list.sendSmsToEnquiries();
        Intent sms = started(list);
        assertEquals("co.valmera.app.ui.tutor.composemessage.CreateMessageActivity", sms.getComponent().getClassName());
        assertEquals("TYPE_MULTI_ENQUIRY_SMS", sms.getStringExtra("param_message_type"));
        // The selection travels to the message screen as all selected minus the deselected ids, so
        // deselectedArray holds only id 2.
        assertTrue(sms.getStringExtra("PARAM_ENQUIRY_JSON").contains("\"allSelected\":true"));
        assertTrue(sms.getStringExtra("PARAM_ENQUIRY_JSON").contains("\"deselectedArray\":[2]"));
    }
}
