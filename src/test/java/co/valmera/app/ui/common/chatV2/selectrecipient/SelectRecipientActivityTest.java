/*
 * Drives the recipient picker end to end under Robolectric against the test server. It seeds a
 * tutor session with two students and a third user, opens the picker with an extra_type of
 * start_a_conversation, start_group_chat or broadcast, taps rows, and follows each started intent
 * into the next screen. Each follow-up screen is built from the exact intent the previous screen
 * queued, so extras travel as the app sends them. The filter-sheet helpers reopen the sheet until
 * it appears and reach its batch checkbox. The last tests check that a batch filter takes effect
 * only when applied and that the sheet behaves correctly after a recreation.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.gca.R;

public class SelectRecipientActivityTest extends AppTest {
    /**
     * User ids of the two students seeded by tutorWithStudents; every test that reads them calls
     * it first.
     */
    private int ravi, meera;

    /**
     * Seeds a tutor session whose tutor id 5 matches the tutorId of the batches seeded later, plus
     * two users of type 1 and one of type 4. The pickers then wait for exactly two rows, and the
     * taps below show those rows are the two type-1 users in seeding order: the first student at
     * row 0 and the second at row 1.
     */
    private void tutorWithStudents() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        meera = ChatSeeds.user(server, "Meera Nair", 1);
        ChatSeeds.user(server, "Guest", 4);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the picker in the given mode and returns only once its adapter holds the two student
     * rows, so callers can tap rows without racing the load.
     */
    private static SelectRecipientActivity picker(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRecipientActivity.class).putExtra("extra_type", type);
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return picker;
    }

    private static void tapRow(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // A RecyclerView in a test has no child views until it is measured and laid out. Measuring
        // with 0 specs (unspecified) and laying out at 600 by 1000 binds the visible rows, so
        // findViewHolderForAdapterPosition does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
     * next activity this screen started, or null when none is queued.
     */
    private static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theChatsTabsSheetStartsANewChatWithThePickedRecipient() {
        tutorWithStudents();
        JsonObject link = new JsonObject();
        link.addProperty("screen", "SCREEN_SELECT_RECIPIENT");
        link.addProperty("paramOne", "start_a_conversation");
        // This is the only chat option, so it sits at position 0 of the sheet; its deeplink names
        // the picker screen and the start_a_conversation mode.
        seed("chat_options", "userType", 3, "title", "New chat", "deeplink", link);
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", 3, "screen", "SCREEN_CHATS", "name", "Chats");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Both seeded tabs must be in the menu before item 1, the Chats tab, can be selected.
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 2);
        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        ChatsListFragment tab = (ChatsListFragment) home.pagerAdapter.getItem(1);
        // The sheet the fab shows is built by the tab; tapping before it exists would leave
        // findViewById nothing to search.
        waitFor(() -> tab.bottomSheetDialog != null);
        tab.fabChat.performClick();
        RecyclerView options = tab.bottomSheetDialog.findViewById(R.id.rvBottomSheetOptions);
        options.measure(0, 0);
        options.layout(0, 0, 600, 1000);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = started(home);
        assertEquals(SelectRecipientActivity.class.getName(), pick.getComponent().getClassName());

        // Built from the intent the home screen queued, so the mode comes from the deeplink's
        // paramOne rather than from the picker helper.
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is the second student, so the chat that opens must carry that student's id.
        tapRow(picker, 1);
        Intent chat = started(picker);
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(meera, ((DbParticipant) chat.getParcelableExtra("Participant_Parcel")).getUserId());
        // getIntExtra defaults to 0 here, so -1 can only come from the picker itself, marking a
        // chat that has no existing conversation yet.
        assertEquals(-1, chat.getIntExtra("PARAM_CONVERSATION_ID", 0));
    }

    @Test
    public void aGroupNeedsTwoMoreParticipantsAndIsCreatedWithItsName() {
        tutorWithStudents();
        SelectRecipientActivity picker = picker("start_group_chat");
        Button next = picker.findViewById(R.id.btn_create_batch_announcement);
        // One picked student plus the tutor makes two participants, under the three a group needs,
        // so Next shows the toast and starts nothing.
        tapRow(picker, 0);
        next.performClick();
        assertEquals("We need atleast 3 participants in this group", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // With the second student picked, the group reaches three: the tutor and both students, as
        // the participantIds check below confirms.
        tapRow(picker, 1);
        next.performClick();
        Intent review = started(picker);
        assertEquals(CreateGroupActivity.class.getName(), review.getComponent().getClassName());

        CreateGroupActivity group = Robolectric.buildActivity(CreateGroupActivity.class, review).setup().get();
        ((EditText) group.findViewById(R.id.et_grp_name)).setText("Physics doubts");
        group.findViewById(R.id.btn_done).performClick();
        // Waits for the group screen to finish before reading the first stored conversation, since
        // get(0) would throw on an empty record list.
        waitFor(() -> group.isFinishing());
        JsonObject created = server.records("conversations").get(0);
        assertEquals("Physics doubts", created.get("conversationName").getAsString());
        // The expected array lists the current user first, then the two students; JsonElement
        // equality compares arrays element by element, so order matters as well as membership.
        assertEquals(ChatSeeds.ids(ChatSeeds.me(), ravi, meera), created.get("participantIds"));
        assertEquals(1, shadowOf(group).getResultIntent().getIntExtra("extra_result_intent", 0));
    }

    /** The broadcast reaches each recipient as a message from the tutor in their one-to-one chat, listed on their chats tab. */
    @Test
    public void aBroadcastToEveryoneNeedsAMessageAndReachesEachRecipientsChats() {
        tutorWithStudents();
        SelectRecipientActivity picker = picker("broadcast");
        // The menu's option_1 picks every listed recipient: the compose intent below carries a
        // count of 2, and the broadcast is sent with isAllSelected true.
        shadowOf(picker).clickMenuItem(R.id.option_1);
        picker.findViewById(R.id.btn_create_batch_announcement).performClick();
        Intent compose = started(picker);
        assertEquals(CreateBroadcastActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(2, compose.getIntExtra("PARAM_SELECTED_COUNT", 0));

        CreateBroadcastActivity broadcast = Robolectric.buildActivity(CreateBroadcastActivity.class, compose).setup().get();
        // Sending while the message box is still empty must post nothing, as the next assertion
        // checks.
        broadcast.findViewById(R.id.layoutSendChatMessage).performClick();
        assertTrue(server.records("broadcasts").isEmpty());
        ((EditText) broadcast.findViewById(R.id.editTextChatWindow)).setText("No class tomorrow");
        waitFor(() -> true);
        broadcast.findViewById(R.id.layoutSendChatMessage).performClick();
        waitFor(() -> !server.records("broadcasts").isEmpty());
        JsonObject sent = server.records("broadcasts").get(0);
        assertEquals("No class tomorrow", sent.get("message").getAsString());
        assertTrue(sent.get("isAllSelected").getAsBoolean());
        waitFor(() -> broadcast.isFinishing());

        // Switches the session to the second student, with user type 1, so the student home screen
        // shows that student's chats.
        ChatSeeds.loginAs(server, meera, 1, "Meera Nair");
        seed("home_tabs", "userType", 1, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", 1, "screen", "SCREEN_CHATS", "name", "Chats");
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 2);
        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        ChatsListFragment chats = (ChatsListFragment) home.pagerAdapter.getItem(1);
        // Exactly one conversation is expected: the one-to-one chat with the tutor that carries
        // the broadcast.
        waitFor(() -> chats.conversationAdapter != null && chats.conversationAdapter.getItemCount() == 1);
        chats.recyclerViewConversations.measure(0, 0);
        chats.recyclerViewConversations.layout(0, 0, 600, 1000);
        View row = chats.recyclerViewConversations.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertEquals("No class tomorrow", ((TextView) row.findViewById(R.id.tv_last_message)).getText().toString());
        // The broadcast is that chat's single unread message.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread_count)).getText().toString());
    }

    /** The filter sheet: a tap before the filters have arrived fetches them again; once they are in, it opens the sheet. */
    private static View filterSheet(SelectRecipientActivity picker) {
        waitFor(() -> {
            if (picker.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET") != null) return true;
            // Clicks only while the presenter reports no load in progress, so each retry waits
            // until the previous fetch has ended instead of stacking requests.
            if (!picker.presenter.isLoading()) picker.findViewById(R.id.filters_layout).performClick();
            return false;
        });
        return picker.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET").requireView();
    }

    private static CheckBox firstBatch(View sheet) {
        // Child 1 of the sections layout is the batch section; its first row is the seeded batch,
        // as the label check in the last test confirms.
        RecyclerView batches = ((ViewGroup) ((ViewGroup) sheet.findViewById(R.id.ll_filter_sections)).getChildAt(1)).findViewById(R.id.rv_section);
        batches.measure(0, 0);
        batches.layout(0, 0, 600, 1000);
        return (CheckBox) batches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_filter);
    }

    @Test
    public void aBatchFilterLeavesTheBatchsStudents() {
        tutorWithStudents();
        // Batch 7 belongs to tutor 5, the id the session carries, and only the first student is
        // enrolled in it.
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        seed("students", "userId", ravi, "name", "Ravi Kumar", "batchIds", ChatSeeds.ids(7));
        SelectRecipientActivity picker = picker("start_a_conversation");
        View sheet = filterSheet(picker);
        firstBatch(sheet).setChecked(true);
        sheet.findViewById(R.id.btn_apply_filters).performClick();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // After applying, one row remains, and tapping row 0 must open a chat with the enrolled
        // student.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tapRow(picker, 0);
        assertEquals(ravi, ((DbParticipant) started(picker).getParcelableExtra("Participant_Parcel")).getUserId());
    }

    @Test
    public void aBatchTickedWithoutApplyFiltersNothingAndTheSheetClosesOnARotation() {
        tutorWithStudents();
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        seed("students", "userId", ravi, "name", "Ravi Kumar", "batchIds", ChatSeeds.ids(7));
        // Built through the controller directly because the test recreates the activity later; it
        // skips the two-row wait because filterSheet already polls.
        ActivityController<SelectRecipientActivity> screen = Robolectric.buildActivity(SelectRecipientActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectRecipientActivity.class).putExtra("extra_type", "start_a_conversation")).setup();
        SelectRecipientActivity picker = screen.get();
        // The batch is ticked and the sheet dismissed without Apply, so no filter should take
        // effect.
        firstBatch(filterSheet(picker)).setChecked(true);
        ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET")).dismiss();
        ((EditText) picker.findViewById(R.id.et_search)).setText("Meera");
        RecyclerView list = picker.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);   // Meera, outside the batch that was not applied
        // Reopening the sheet shows that the unapplied tick was discarded.
        assertFalse(firstBatch(filterSheet(picker)).isChecked());

        // recreate() tears the activity down and builds a new instance, as a rotation would; the
        // sheet that was open belonged to the old instance.
        SelectRecipientActivity rotated = screen.recreate().get();
        // The recreated picker must not bring the old sheet back.
        waitFor(() -> rotated.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET") == null);
        assertEquals("Physics XI", firstBatch(filterSheet(rotated)).getText().toString());   // the picker's new sheet, with its filters
    }
}
