/*
 * Robolectric tests of the chats tab on the home screen. Each test stores a session through
 * session(...), seeds home tabs and conversations through seed and ChatSeeds, and opens
 * HomeActivity on its second tab. It then reads the ChatsListFragment's views, adapter and
 * presenter. The group tests also walk SelectRecipientActivity and CreateGroupActivity and check
 * the conversation records those screens leave in server. openChatsTab and row are the shared
 * steps, and every wait goes through waitFor with a condition on the views.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class ChatsListFragmentTest extends AppTest {

    /** The home of the logged-in user type, on its chats tab (the second of home and chats). */
    private ChatsListFragment openChatsTab(int userType) {
        // Home is seeded before Chats, and the lookups below use index 1, the second of these two
        // tabs.
        seed("home_tabs", "userType", userType, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", userType, "screen", "SCREEN_CHATS", "name", "Chats");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Selecting before both seeded items reach the menu would make getItem(1) index a missing
        // entry.
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 2);
        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        // The condition is already true, so this waitFor returns as soon as it first checks it,
        // after the selection above.
        waitFor(() -> true);
        // The cast holds because the pager's second page is the chats fragment.
        return (ChatsListFragment) home.pagerAdapter.getItem(1);
    }

    private static View row(ChatsListFragment tab, int position) {
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null, so .itemView would throw. A 1000 pixel
        // height only binds rows that fit in it.
        tab.recyclerViewConversations.measure(0, 0);
        tab.recyclerViewConversations.layout(0, 0, 600, 1000);
        return tab.recyclerViewConversations.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theTutorsChatsTabListsTheirConversationsAndOpensOne() {
        // User type 3 with a tutor id is the tutor session that the tab is opened for below.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int chat = ChatSeeds.oneToOne(server, me, "Asha Rao", ravi, "Ravi Kumar", "When is the test?");
        // This chat is between Meera and Ravi and leaves out the session user, so the count of 1
        // awaited below shows that the tab lists only the user's own conversations.
        ChatSeeds.oneToOne(server, ChatSeeds.user(server, "Meera", 1), "Meera", ravi, "Ravi Kumar", "Not mine");
        // Camera and storage permissions are granted before the tab opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ChatsListFragment tab = openChatsTab(3);
        // The adapter stays null until the first load, so the wait checks both.
        waitFor(() -> tab.conversationAdapter != null && tab.conversationAdapter.getItemCount() == 1);
        View row = row(tab, 0);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertEquals("When is the test?", ((TextView) row.findViewById(R.id.tv_last_message)).getText().toString());
        // One seeded message gives an unread count of "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread_count)).getText().toString());
        assertEquals(View.VISIBLE, tab.llUnRepliedConversationContainer.getVisibility());

        row.performClick();
        Intent opened = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), opened.getComponent().getClassName());
        // A default of -1 makes a missing PARAM_CONVERSATION_ID extra fail against the seeded id.
        assertEquals(chat, opened.getIntExtra("PARAM_CONVERSATION_ID", -1));
    }

    @Test
    public void aGuestSeesTheSignUpPromptInsteadOfChats() {
        // User type 4 is the guest session; its tab shows the sign-up button, hides search and
        // never creates an adapter.
        session(4, "Guest").commit();
        ChatsListFragment tab = openChatsTab(4);
        assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.bt_signup).getVisibility());
        assertEquals(View.GONE, tab.llSearchLayout.getVisibility());
        assertEquals(null, tab.conversationAdapter);
    }

    /** A student's group of classmates is a study group, which the tutor's student groups link opens. */
    @Test
    public void aStudentsGroupOfClassmatesIsAStudyGroupThatTheTutorsLinkOpens() {
        session(3, "Asha Rao").commit();
        int asha = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1), meera = ChatSeeds.user(server, "Meera Nair", 1);
        // Ravi and Meera share batch 7, and Kiran is in batch 9, which keeps him out of Ravi's
        // picker list.
        seed("students", "userId", ravi, "name", "Ravi Kumar", "batchIds", ChatSeeds.ids(7));
        seed("students", "userId", meera, "name", "Meera Nair", "batchIds", ChatSeeds.ids(7));
        seed("students", "userId", ChatSeeds.user(server, "Kiran Das", 1), "name", "Kiran Das", "batchIds", ChatSeeds.ids(9));
        // The picker and group screen run as Ravi, a type 1 user, so the group is made by a
        // student.
        ChatSeeds.loginAs(server, ravi, 1, "Ravi Kumar");
        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectRecipientActivity.class).putExtra("extra_type", "start_group_chat")).setup().get();
        RecyclerView people = picker.findViewById(R.id.rv_list);
        waitFor(() -> people.getAdapter().getItemCount() == 2);   // the tutor and his classmate
        people.measure(0, 0);
        people.layout(0, 0, 600, 1000);
        assertEquals("Meera Nair", ((TextView) people.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());
        // Meera is selected before the create button, which starts the intent that builds
        // CreateGroupActivity.
        people.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.btn_create_batch_announcement).performClick();
        CreateGroupActivity group = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ((EditText) group.findViewById(R.id.et_grp_name)).setText("Exam prep");
        group.findViewById(R.id.btn_done).performClick();
        waitFor(group::isFinishing);
        // The first stored conversation carries source 8, and its participants are Ravi and Meera
        // only, without the tutor.
        assertEquals(8, server.records("conversations").get(0).get("conversationSource").getAsInt());
        assertEquals(ChatSeeds.ids(ravi, meera), server.records("conversations").get(0).get("participantIds"));

        // The tutor logs back in before her tab is opened, and then sees the group under her
        // student groups link.
        ChatSeeds.loginAs(server, asha, 3, "Asha Rao");
        ChatsListFragment tab = openChatsTab(3);
        waitFor(() -> tab.tvStudentGroups.getVisibility() == View.VISIBLE);
        assertEquals("Student groups (1)", tab.tvStudentGroups.getText().toString());
        tab.tvStudentGroups.performClick();
        Intent groups = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(StudentGroupsActivity.class.getName(), groups.getComponent().getClassName());

        StudentGroupsActivity screen = Robolectric.buildActivity(StudentGroupsActivity.class, groups).setup().get();
        // StudentGroupsActivity hosts its own ChatsListFragment in frameLayout, so the same
        // adapter and row helper apply.
        ChatsListFragment list = (ChatsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        waitFor(() -> list.conversationAdapter != null && list.conversationAdapter.getItemCount() == 1);
        assertEquals("Exam prep", ((TextView) row(list, 0).findViewById(R.id.tv_conversation_name)).getText().toString());
        assertEquals("Student groups", screen.getSupportActionBar().getTitle().toString());
    }

    /**
     * A group that the tutor makes (the group picker and the group screen) while the chats tab is loaded: its event
     * waits a second, then the tab lists the new group.
     */
    @Test
    public void aGroupMadeWhileTheTabIsLoadedIsListedAfterItsEventsSecond() {
        // This run has no loginAs, so the picker and group screen below run in this tutor session.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        ChatSeeds.user(server, "Meera Nair", 1);
        ChatSeeds.oneToOne(server, me, "Asha Rao", ravi, "Ravi Kumar", "When is the test?");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatsListFragment tab = openChatsTab(3);
        // The tab is loaded with its one chat before the group exists, so the later list shows a
        // reload.
        waitFor(() -> tab.conversationAdapter != null && tab.conversationAdapter.getItemCount() == 1);

        SelectRecipientActivity picker = Robolectric.buildActivity(SelectRecipientActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectRecipientActivity.class).putExtra("extra_type", "start_group_chat")).setup().get();
        RecyclerView people = picker.findViewById(R.id.rv_list);
        waitFor(() -> people.getAdapter().getItemCount() == 2);
        people.measure(0, 0);
        people.layout(0, 0, 600, 1000);
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        // An always-true wait sits between the two selections.
        waitFor(() -> true);
        people.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.btn_create_batch_announcement).performClick();
        CreateGroupActivity group = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ((EditText) group.findViewById(R.id.et_grp_name)).setText("Physics doubts");
        group.findViewById(R.id.btn_done).performClick();
        waitFor(group::isFinishing);
        assertEquals("Group created successfully!", ShadowToast.getTextOfLatestToast());

        // The main looper clock moves one second, which runs tasks posted within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reload started by that second must finish before the rows are read.
        waitFor(() -> !tab.presenter.isConversationsLoading());
        List<String> names = new ArrayList<>();
        // Rows are read through row, which lays out the list again before each lookup.
        for (int i = 0; i < tab.conversationAdapter.getItemCount(); i++)
            names.add(((TextView) row(tab, i).findViewById(R.id.tv_conversation_name)).getText().toString());
        // The new group is listed above the older chat with Ravi.
        assertEquals(Arrays.asList("Physics doubts", "Ravi Kumar"), names);
    }
}
