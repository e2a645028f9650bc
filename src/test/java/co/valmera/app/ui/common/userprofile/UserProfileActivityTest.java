/*
 * Exercises the user profile screen as a tutor sees one of their students. It covers link routing
 * to a named tab, the picture viewer, adding a parent from the info tab, editing a section, making
 * a student inactive and removing them, and mandatory and bank-detail checks in the editor.
 * seedStudent fills the test server before the screen opens. open waits for the tabs, tab finds a
 * created tab fragment, rows waits for a list and lays it out so its rows can be clicked, and next
 * skips implicit launches. Results are checked on server records.
 */
package co.valmera.app.ui.common.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.edituserprofile.EditUserProfile;
import co.valmera.app.ui.common.profile.batches.BatchesFragment;
import co.valmera.app.ui.common.profile.info.InfoFragment;
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment;
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity;
import co.valmera.gca.R;

public class UserProfileActivityTest extends AppTest {
    /**
     * Both ids are set by seedStudent and read by tests after it runs.
     */
    private int userId;
    private int studentId;

    /** A tutor who manages students, and a student of a batch with the info and batches tabs of students. */
    private void seedStudent() {
        // A tutor session (type 3) whose tutor id 5 matches the tutorId on both seeded batches.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int batchId = seed("batches", "name", "Physics XI", "batchCode", "phy11", "tutorId", 5).get("id").getAsInt();
        // The student belongs only to the first batch, so the batches tab lists one row, not two.
        seed("batches", "name", "Chemistry XI", "batchCode", "chem11", "tutorId", 5);
        userId = seed("users", "name", "Ravi Kumar", "type", 1, "mobile", "9876500001", "imageUrl", "https://valmera.app/ravi.png")
                .get("id").getAsInt();
        JsonArray batchIds = new JsonArray();
        batchIds.add(batchId);
        // isActive starts at 1 so the inactive test can wait for it to become 0.
        studentId = seed("students", "userId", userId, "name", "Ravi Kumar", "batchIds", batchIds, "isActive", 1).get("id").getAsInt();
        // Positions 1 and 2 put info at pager index 0 and batches at index 1.
        seed("profile_tabs", "userType", 1, "tabName", "info", "position", 1);
        seed("profile_tabs", "userType", 1, "tabName", "batches", "position", 2);
        // One section with a mandatory Name field and an optional PAN field, which the editor test
        // edits. With it the info tab shows three rows.
        seed("profile_sections", "userType", 1, "sectionName", "Personal Details", "position", 1, "subSections", JsonParser.parseString(
                "[{\"subSectionName\":\"Name\",\"key\":\"name\",\"type\":\"text\",\"isValueEditable\":1,\"isMandatory\":1},"
                        + "{\"subSectionName\":\"PAN\",\"key\":\"pan_number\",\"type\":\"text\",\"isValueEditable\":1,\"isMandatory\":0}]"));
    }

    private UserProfileActivity open(Intent intent) {
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Tabs come from the server, so the pager has no adapter, and no tab fragments exist,
        // until the profile has loaded.
        waitFor(() -> ((ViewPager) profile.findViewById(R.id.viewPagerProfileTabs)).getAdapter() != null);
        return profile;
    }

    private static <T extends Fragment> T tab(UserProfileActivity profile, Class<T> type) {
        // Returns the first created fragment of the type and fails the test outright when none
        // exists.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) if (type.isInstance(fragment)) return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows of the tab once loaded, laid out to be tapped. */
    private static RecyclerView rows(ProfileTabFragment tab, int count) {
        // Waits for the tab's view and for the list to hold exactly the expected number of rows.
        waitFor(() -> tab.getView() != null && ((RecyclerView) tab.getView().findViewById(R.id.rv_items)).getAdapter().getItemCount() == count);
        RecyclerView list = tab.requireView().findViewById(R.id.rv_items);
        // Rows exist as children only after a layout pass, so the list is laid out 600 by 2000
        // pixels, tall enough for every row, before getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        return list;
    }

    private static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    @Test
    public void aProfileLinkOpensTheUserOnTheTabItNames() {
        seedStudent();
        // The path ends in batch, which opens the pager on the batches tab at index 1 instead of
        // the first tab.
        UserProfileActivity profile = open(link("https://valmera.app/valmera/profile/" + userId + "/batch"));

        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        TabLayout tabs = profile.findViewById(R.id.profileTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("batches", tabs.getTabAt(1).getText().toString());
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.viewPagerProfileTabs)).getCurrentItem());
        // Only the batch listing the student in batchIds appears.
        RecyclerView batches = rows(tab(profile, BatchesFragment.class), 1);
        assertEquals("Physics XI", ((TextView) batches.getChildAt(0).findViewById(R.id.tv_entry_title)).getText().toString());
    }

    @Test
    public void thePictureOpensFullScreen() {
        seedStudent();
        UserProfileActivity profile = open(UserProfileActivity.Companion.newIntent(app(), String.valueOf(userId)));

        profile.findViewById(R.id.profilePicture).performClick();
        Intent viewer = next(profile);
        assertEquals(ProfilePictureViewingActivity.class.getName(), viewer.getComponent().getClassName());
        ProfilePictureViewingActivity shown = Robolectric.buildActivity(ProfilePictureViewingActivity.class, viewer).setup().get();
        // The viewer puts the user's name in the image's content description.
        assertEquals("Ravi Kumar", shown.findViewById(R.id.civUserImage).getContentDescription().toString());
    }

    @Test
    public void theInfoTabAddsTheStudentsParent() {
        seedStudent();
        UserProfileActivity profile = open(UserProfileActivity.Companion.newIntent(app(), String.valueOf(userId)));
        RecyclerView info = rows(tab(profile, InfoFragment.class), 3);
        // The section row lists each sub-section as "label: value" on its own line, with "-" for
        // the empty PAN.
        assertEquals("Name: Ravi Kumar\nPAN: -", ((TextView) info.getChildAt(0).findViewById(R.id.tv_entry_subtitle)).getText().toString());
        // The third info row opens the add-parent screen for this student.
        info.getChildAt(2).performClick();

        Intent add = next(profile);
        assertEquals(studentId, add.getIntExtra(AddEditParentActivity.EXTRA_STUDENT_ID, -1));
        AddEditParentActivity screen = Robolectric.buildActivity(AddEditParentActivity.class, add).setup().get();
        screen.findViewById(R.id.btnSave).performClick();
        // Saving with no name is refused with a toast and nothing is posted.
        assertEquals("Name cannot be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etName)).setText("Meena Kumar");
        ((EditText) screen.findViewById(R.id.etNumber)).setText("9876500002");
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(screen::isFinishing);

        JsonObject parent = server.records("parents").get(0);
        assertEquals("9876500002", parent.get("mobile").getAsString());
        // Saving both creates the parent and writes its id into the student record.
        assertEquals(parent.get("id"), server.record("students", studentId).get("parentId"));
        JsonObject user = server.record("users", parent.get("userId"));   // the parent's login finds this record
        assertEquals("9876500002", user.get("mobile").getAsString());
        // The parent's user record carries the same mobile and type 2.
        assertEquals(2, user.get("type").getAsInt());
    }

    @Test
    public void aSectionIsEditedAndItsChecksComeFirst() {
        seedStudent();
        UserProfileActivity profile = open(UserProfileActivity.Companion.newIntent(app(), String.valueOf(userId)));
        // The section row opens the editor for that section.
        rows(tab(profile, InfoFragment.class), 3).getChildAt(0).performClick();
        Intent edit = next(profile);
        assertEquals(EditUserProfile.class.getName(), edit.getComponent().getClassName());

        EditUserProfile editor = Robolectric.buildActivity(EditUserProfile.class, edit).setup().get();
        RecyclerView fields = editor.findViewById(R.id.recyclerView);
        fields.measure(0, 0);
        fields.layout(0, 0, 600, 2000);
        // Index 1 is the PAN field, the second sub-section as seeded.
        EditText pan = fields.getChildAt(1).findViewById(R.id.et_field_value);
        // An eight-character value is refused: the editor stays open and nothing is stored, while
        // the ten-character value below is saved.
        pan.setText("ABCD1234");
        shadowOf(editor).clickMenuItem(R.id.option_1);
        waitFor(() -> true);
        assertFalse(editor.isFinishing());
        assertNull(server.record("users", userId).get("pan_number"));

        pan.setText("ABCDE1234F");
        shadowOf(editor).clickMenuItem(R.id.option_1);
        waitFor(editor::isFinishing);
        assertEquals("ABCDE1234F", server.record("users", userId).get("pan_number").getAsString());
    }

    @Test
    public void aTutorMakesAStudentInactiveAndRemovesThem() {
        seedStudent();
        UserProfileActivity profile = open(UserProfileActivity.Companion.newIntent(app(), String.valueOf(userId)));
        InfoFragment info = tab(profile, InfoFragment.class);
        // The second info row opens the options sheet in the tab's child fragments.
        rows(info, 3).getChildAt(1).performClick();
        waitFor(() -> true);
        clickOption(info, "Make Inactive");
        // Making the student inactive is checked through the record's isActive dropping to 0.
        waitFor(() -> server.record("students", studentId).get("isActive").getAsInt() == 0);

        rows(info, 3).getChildAt(1).performClick();
        waitFor(() -> true);
        // Removal first opens a confirmation dialog, and nothing is deleted until its positive
        // button is clicked.
        clickOption(info, "Remove Student");
        waitFor(() -> true);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.b_message_positive).performClick();
        waitFor(profile::isFinishing);
        // Removal deletes both the user record and the student record, and the profile closes.
        assertNull(server.record("users", userId));
        assertNull(server.record("students", studentId));
    }

    @Test
    public void aSectionNeedsItsMandatoryFieldsAndBankDetailsAreConfirmedFirst() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // The editor is opened directly with a section bundle instead of through the profile, so
        // no tabs or sections are seeded.
        int userId = seed("users", "name", "Ravi Kumar", "type", 1).get("id").getAsInt();
        Bundle section = new Bundle();
        section.putParcelable(EditUserProfile.Companion.getParamsDataKey(), new Gson().fromJson("{\"sectionName\":\"Bank Details\",\"subSections\":"
                + "[{\"subSectionName\":\"Account number\",\"key\":\"account_number\",\"type\":\"text\",\"isValueEditable\":1,\"isMandatory\":1}]}",
                InfoAdapterModel.class));
        EditUserProfile editor = Robolectric.buildActivity(EditUserProfile.class, new Intent(app(), EditUserProfile.class)
                .putExtra(EditUserProfile.Companion.getUserIdKey(), userId).putExtra(EditUserProfile.Companion.getParamsDataKey(), section)).setup().get();
        // Saving with the mandatory field empty is refused with a snackbar that names the field.
        shadowOf(editor).clickMenuItem(R.id.option_1);
        assertEquals("Account number is mandatory.",
                ((TextView) editor.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        RecyclerView fields = editor.findViewById(R.id.recyclerView);
        fields.measure(0, 0);
        fields.layout(0, 0, 600, 2000);
        ((EditText) fields.getChildAt(0).findViewById(R.id.et_field_value)).setText("50100012345");
        // With a value filled in, saving first asks for confirmation, and nothing is stored until
        // the positive button is clicked.
        shadowOf(editor).clickMenuItem(R.id.option_1);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Confirm bank account details", ((TextView) confirm.findViewById(R.id.tv_message_title)).getText().toString());
        assertNull(server.record("users", userId).get("account_number"));
        confirm.findViewById(R.id.b_message_positive).performClick();
        waitFor(editor::isFinishing);
        assertEquals("50100012345", server.record("users", userId).get("account_number").getAsString());
    }

    /** Taps the option with that text on the tab's options sheet. */
    private static void clickOption(InfoFragment info, String text) {
        // The options sheet is a child fragment of the tab. Each child's views are searched for
        // the text, and the first match is clicked.
        for (Fragment sheet : info.getChildFragmentManager().getFragments()) {
            ArrayList<View> found = new ArrayList<>();
            sheet.requireView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                found.get(0).performClick();
                return;
            }
        }
        // No child held the option, so the test fails.
        throw new AssertionError("no option " + text);
    }

    /**
     * Shorthand for the application context that Intents are built against.
     */
    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
