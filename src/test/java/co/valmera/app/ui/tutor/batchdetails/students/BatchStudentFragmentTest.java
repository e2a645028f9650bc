/*
 * Robolectric tests of the tutor's students tab: its Active and Inactive pages with counts in
 * their titles, search, join requests, status changes, adding a student, and what that student
 * then sees elsewhere. seedBatch signs in tutor 5 and seeds batch 7 with one active student, one
 * inactive student and one pending join request. openStudentsTab starts BatchDetailsActivity by
 * batch code, waits for the active page's adapter, then selects the students tab. Rows are read
 * through laidOut and label, which lay the list out first so that getChildAt returns rows.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.edituserprofile.EditUserProfile;
import co.valmera.app.ui.common.home.EntriesAdapter;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.gca.R;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.overview;

public class BatchStudentFragmentTest extends AppTest {

    /** Tutor 5's batch "phy11" (id 7, owned by ownerId): Ravi active, Meena inactive, Arjun asking to join; all three signed up and logged in. */
    private void seedBatch(int ownerPremiumStatus, int ownerId) {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // ownerPremiumStatus drives the owner's Pro gate. Tests pass 1 to manage students normally
        // and 0 to hit the upgrade dialog.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", ownerId, "ownerPremiumStatus", ownerPremiumStatus,
                "isArchive", 0, "shareMessage", "Join Physics XI", "tabs", json("[{\"tabId\": 1, \"label\": \"Students\", \"position\": 1, \"isActive\": 1}]"));
        // Users 21 to 23 get mobiles "98765000" + id, for example 21 gives "9876500021", which is
        // ten digits. tokenOf gives each one a token, which is what the method's note means by
        // logged in.
        for (int user = 21; user <= 23; user++) {
            seed("users", "id", user, "type", 1, "mobile", "98765000" + user);
            server.tokenOf(user);
        }
        seed("students", "id", 1, "userId", 21, "name", "Ravi Kumar", "batchIds", json("[7]"));
        // A student listed in both batchIds and inactiveBatchIds belongs to the batch but shows on
        // the Inactive page.
        seed("students", "id", 2, "userId", 22, "name", "Meena Shah", "batchIds", json("[7]"), "inactiveBatchIds", json("[7]"));
        seed("students", "id", 3, "userId", 23, "name", "Arjun Rao", "batchIds", json("[]"));
        // Student 3 has no batches and only this pending request, which is what puts them in the
        // requested list.
        seed("batch_requests", "batchId", 7, "status", "pending", "studentId", 3);
    }

    /** The batch screen on its students tab. */
    private BatchStudentFragment openStudentsTab(BatchDetailsActivity[] screen) {
        // The activity is returned through screen[0] because the method's return value is already
        // the fragment.
        screen[0] = Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // The wait must finish before the tab is selected, because tab(...) returns null until the
        // fragment is attached.
        waitFor(() -> tab(screen[0]) != null && tab(screen[0]).activeStudentsFragment != null && tab(screen[0]).activeStudentsFragment.studentsAdapter != null);
        ((com.google.android.material.tabs.TabLayout) screen[0].findViewById(R.id.tab_layout)).getTabAt(1).select();
        return tab(screen[0]);
    }

    /**
     * Returns null rather than throwing when no BatchStudentFragment exists yet, so it can be used
     * inside waitFor conditions.
     */
    private static BatchStudentFragment tab(BatchDetailsActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof BatchStudentFragment) return (BatchStudentFragment) f;
        return null;
    }

    /**
     * Measuring at 0x0 and laying out 600x2000 creates child views for the visible rows, so
     * callers can index getChildAt.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        return list;
    }

    /** Both pages and their counts; a student on the app has no label when active, "Inactive" when not; a search. */
    @Test
    public void theStudentsTabShowsActiveAndInactiveStudentsAndSearches() {
        seedBatch(1, 5);
        BatchStudentFragment students = openStudentsTab(new BatchDetailsActivity[1]);
        waitFor(() -> students.activeStudentsFragment.studentsAdapter.getItemCount() == 1);
        assertEquals("Ravi Kumar", students.activeStudentsFragment.studentsAdapter.students.get(0).getName());
        // An empty string means the waiting-to-join label is hidden, as label() reports it.
        assertEquals("", label(students.activeStudentsFragment, 0));
        // Each page title carries its count: one active student and one inactive student.
        assertEquals("Active (1)", students.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Inactive (1)", students.tabLayout.getTabAt(1).getText().toString());

        // Switching the pager loads the inactive page, so its adapter count is awaited before it
        // is read.
        students.viewPager.setCurrentItem(1);
        waitFor(() -> students.inactiveStudentsFragment.studentsAdapter.getItemCount() == 1);
        assertEquals("Meena Shah", students.inactiveStudentsFragment.studentsAdapter.students.get(0).getName());
        assertEquals("Inactive", label(students.inactiveStudentsFragment, 0));

        // "zzz" matches no name, so the active page empties and shows the no-results message.
        students.search_view.setQuery("zzz", false);
        waitFor(() -> students.activeStudentsFragment.tv_empty_msg.getText().toString().equals("No results found"));
        assertEquals(0, students.activeStudentsFragment.studentsAdapter.getItemCount());
    }

    /** A student's new name from her own profile is the one the tutor's students tab shows: one person, one name. */
    @Test
    public void aStudentsOwnNewNameIsTheOneTheStudentsTabShows() {
        seedBatch(1, 5);
        // The tutor's id from ChatSeeds.me() is kept so the tutor can be logged back in after the
        // test acts as the student.
        int tutor = ChatSeeds.me(), kavya = seed("users", "name", "Kavya Menon", "type", 1, "mobile", "9876500009").get("id").getAsInt();
        seed("students", "id", 4, "userId", kavya, "name", "Kavya Menon", "batchIds", json("[7]"));
        ChatSeeds.loginAs(server, kavya, 1, "Kavya Menon");
        // A single section with one mandatory, editable "name" field is passed to the profile
        // editor.
        Bundle section = new Bundle();
        section.putParcelable(EditUserProfile.Companion.getParamsDataKey(), new Gson().fromJson("{\"sectionName\":\"Personal Details\",\"subSections\":"
                + "[{\"subSectionName\":\"Name\",\"key\":\"name\",\"type\":\"text\",\"isValueEditable\":1,\"isMandatory\":1}]}", InfoAdapterModel.class));
        EditUserProfile editor = Robolectric.buildActivity(EditUserProfile.class, new Intent(RuntimeEnvironment.getApplication(), EditUserProfile.class)
                .putExtra(EditUserProfile.Companion.getUserIdKey(), kavya).putExtra(EditUserProfile.Companion.getParamsDataKey(), section)).setup().get();
        RecyclerView fields = laidOut(editor.findViewById(R.id.recyclerView));
        ((EditText) fields.getChildAt(0).findViewById(R.id.et_field_value)).setText("Kavya R. Menon");
        // The option_1 menu item saves the profile, and the editor finishes once the save
        // completes.
        shadowOf(editor).clickMenuItem(R.id.option_1);
        waitFor(editor::isFinishing);

        ChatSeeds.loginAs(server, tutor, 3, "Asha Rao");
        BatchStudentFragment students = openStudentsTab(new BatchDetailsActivity[1]);
        waitFor(() -> students.activeStudentsFragment.studentsAdapter.getItemCount() == 2);
        // The renamed student sorts before the other active student, so she is row 0 and the name
        // shown is her own new one.
        assertEquals("Kavya R. Menon", students.activeStudentsFragment.studentsAdapter.students.get(0).getName());   // by name
    }

    @Test
    public void aJoinRequestIsAcceptedAndTheStudentJoinsTheBatch() {
        seedBatch(1, 5);
        BatchDetailsActivity[] screen = new BatchDetailsActivity[1];
        BatchStudentFragment students = openStudentsTab(screen);
        // Tapping tv_students_type opens the requests list when the owner is Pro. The Pro gate
        // test checks that nothing opens when they are not.
        students.requireView().findViewById(R.id.tv_students_type).performClick();
        Intent requests = shadowOf(screen[0]).getNextStartedActivity();
        assertEquals(RequestedStudentsActivity.class.getName(), requests.getComponent().getClassName());

        RequestedStudentsActivity requested = Robolectric.buildActivity(RequestedStudentsActivity.class, requests).setup().get();
        // RequestedStudentsActivity holds its list in a StudentsFragment found by
        // StudentsFragment.TAG.
        StudentsFragment list = (StudentsFragment) requested.getSupportFragmentManager().findFragmentByTag(StudentsFragment.TAG);
        waitFor(() -> list.studentsAdapter.getItemCount() == 1);
        // iv_accept on the only row accepts student 3's request.
        laidOut(list.rv_students).getChildAt(0).findViewById(R.id.iv_accept).performClick();
        // Acceptance shows up as batch 7 in the student's batchIds and as request status
        // "accepted".
        waitFor(() -> server.record("students", 3).get("batchIds").toString().equals("[7]"));
        assertEquals("accepted", server.records("batch_requests").get(0).get("status").getAsString());
        waitFor(() -> list.studentsAdapter.getItemCount() == 0);
        // The test also waits for the overview's swipe refresh to stop, so the reload of the batch
        // screen has settled before the test ends.
        waitFor(() -> students.activeStudentsFragment.studentsAdapter.getItemCount() == 2 && !overview(screen[0]).swipe_refresh_layout.isRefreshing());
    }

    /**
     * Returns the label text only while the view is VISIBLE and "" otherwise, so callers compare
     * "" to mean no label.
     */
    private static String label(StudentsFragment page, int row) {
        android.widget.TextView label = laidOut(page.rv_students).getChildAt(row).findViewById(R.id.tv_waiting_to_join);
        return label.getVisibility() == android.view.View.VISIBLE ? label.getText().toString() : "";
    }

    /**
     * The job: a student added by mobile is the user of that mobile (on the app only once she logs in, so listed "ON SMS"),
     * whom the fees tab opens and whose login lists the batch.
     */
    @Test
    public void theAddButtonAddsAStudentWithANameAndMobile() {
        seedBatch(1, 5);
        BatchDetailsActivity[] screen = new BatchDetailsActivity[1];
        BatchStudentFragment students = openStudentsTab(screen);
        waitFor(() -> students.activeStudentsFragment.studentsAdapter.getItemCount() == 1);
        students.requireView().findViewById(R.id.button_add_students).performClick();
        Intent add = shadowOf(screen[0]).getNextStartedActivity();
        AddStudentsActivity adding = Robolectric.buildActivity(AddStudentsActivity.class, add).setup().get();
        // Saving with empty fields is stopped by the name check first.
        adding.findViewById(R.id.button_add_students).performClick();
        assertEquals("Enter the student's name", ShadowToast.getTextOfLatestToast());
        ((EditText) adding.findViewById(R.id.et_name)).setText("Kiran Das");
        ((EditText) adding.findViewById(R.id.et_mobile_no)).setText("98765 00009");
        adding.findViewById(R.id.button_add_students).performClick();
        waitFor(adding::isFinishing);
        // Index 3 is the new student, after the three seeded by seedBatch. The spaced mobile is
        // stored as ten plain digits.
        assertEquals("[7]", server.records("students").get(3).get("batchIds").toString());
        assertEquals("9876500009", server.records("students").get(3).get("mobile").getAsString());
        assertEquals(1, shadowOf(adding).getResultIntent().getParcelableArrayListExtra("param_added_students").size());
        // The result is handed to the batch screen by hand with receiveResult, and that is what
        // triggers its reload.
        shadowOf(screen[0]).receiveResult(add, android.app.Activity.RESULT_OK, shadowOf(adding).getResultIntent());
        waitFor(() -> students.activeStudentsFragment.studentsAdapter.getItemCount() == 2 && !overview(screen[0]).swipe_refresh_layout.isRefreshing());
        assertEquals("Active (2)", students.tabLayout.getTabAt(0).getText().toString());
        // The new student sorts first and is labelled "ON SMS" because she has not logged in. The
        // seeded active student has a token and so has no label.
        assertEquals("ON SMS", label(students.activeStudentsFragment, 0));
        assertEquals("", label(students.activeStudentsFragment, 1));

        // Kiran is the user of her mobile: the payments screen's students tab opens her profile, and her login finds the batch
        int userId = server.records("students").get(3).get("userId").getAsInt();
        assertEquals(1, server.record("users", userId).get("type").getAsInt());
        // Tutor 5 is seeded with premiumStatus 1 before PaymentsActivity is opened; the test
        // expects four pages.
        seed("tutors", "id", 5, "name", "Asha Rao", "premiumStatus", 1);
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaymentsActivity.class)).setup().get();
        waitFor(() -> payments.pagerAdapter != null && payments.pagerAdapter.getCount() == 4);
        // Page 3 is the payments screen's students page.
        payments.viewPagerPayments.setCurrentItem(3);
        RecyclerView list = payments.pagerAdapter.getItem(3).requireView().findViewById(R.id.rv_students);
        BatchStudentsAdapter rows = (BatchStudentsAdapter) list.getAdapter();
        waitFor(() -> rows.students.stream().anyMatch(s -> "Kiran Das".equals(s.getName())));
        // The adapter's listener is called directly with the matching row's model instead of
        // tapping a view.
        rows.studentActionListener.onStudentClicked(rows.students.stream().filter(s -> "Kiran Das".equals(s.getName())).findFirst().get());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(payments).getNextStartedActivity()).setup().get();
        waitFor(() -> "Kiran Das".equals(((TextView) profile.findViewById(R.id.userName)).getText().toString()));

        // StudentHomeActivity builds its tabs from home_tabs rows for user type 1, so a batches
        // row is seeded first.
        seed("home_tabs", "userType", 1, "screen", "SCREEN_BATCHES", "name", "Batches");
        Intent home = logInFromLauncher("9876500009");
        // Logging in with the added mobile leads to the student home, which shows the mobile
        // belongs to a student user.
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        StudentHomeActivity kiran = Robolectric.buildActivity(StudentHomeActivity.class, home).setup().get();
        waitFor(() -> kiran.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BatchesFragment && f.getView() != null));
        RecyclerView batches = kiran.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BatchesFragment)
                .findFirst().get().requireView().findViewById(R.id.rv_items);
        waitFor(() -> batches.getAdapter().getItemCount() == 1);
        assertEquals("Physics XI", ((BatchList) ((EntriesAdapter<?>) batches.getAdapter()).getItems().get(0)).getName());
        assertEquals(4, server.records("students").size());   // no second record for her
    }

    /** Rules: a student made inactive moves pages; declining keeps the student out; the owner's lapsed Pro blocks managing. */
    @Test
    public void declinesStatusChangesAndTheOwnersProGate() {
        seedBatch(1, 5);
        BatchStudentFragment students = openStudentsTab(new BatchDetailsActivity[1]);
        waitFor(() -> students.activeStudentsFragment.studentsAdapter.getItemCount() == 1);
        // positiveBtnClick(0) on the active student's StatusChangeListener makes him inactive. The
        // Inactive page then holds two students.
        new StatusChangeListener(students.activeStudentsFragment, students.activeStudentsFragment.studentsAdapter.students.get(0)).positiveBtnClick(0);
        waitFor(() -> students.inactiveStudentsFragment.studentsAdapter.getItemCount() == 2);
        assertEquals("[7]", server.record("students", 1).get("inactiveBatchIds").toString());

        // Called on the presenter directly for student 3 with false for the third argument. The
        // test expects the request to become "declined" and batchIds to stay empty.
        students.activeStudentsFragment.presenter.updateJoinRequest("phy11", 3, false, false);
        waitFor(() -> "declined".equals(server.records("batch_requests").get(0).get("status").getAsString()));
        assertEquals("[]", server.record("students", 3).get("batchIds").toString());

        // clear() drops every record so seedBatch can reuse ids 7 and 1 to 3. seedBatch also
        // commits the session again.
        server.clear();
        seedBatch(0, 5);
        BatchDetailsActivity[] screen = new BatchDetailsActivity[1];
        openStudentsTab(screen).requireView().findViewById(R.id.tv_students_type).performClick();
        // With ownerPremiumStatus 0, tapping requests starts no activity and shows the upgrade
        // fragment instead.
        assertNull(shadowOf(screen[0]).getNextStartedActivity());
        assertNotNull(screen[0].getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG));
    }
}
