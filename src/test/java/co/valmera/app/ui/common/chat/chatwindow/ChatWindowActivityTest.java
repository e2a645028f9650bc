/*
 * Runs ChatWindowActivity against users and conversations seeded through ChatSeeds. open()
 * launches the window with the extras the chats tab uses and blocks until the presenter holds a
 * conversation and has stopped loading, so every test starts from a settled screen. send() types
 * into the input and taps the send row. Assertions read the adapter, where position 0 is the
 * newest message, and the server's records. Several tests switch the signed-in user with
 * ChatSeeds.loginAs to see the same conversation from the other side.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.gca.R;

public class ChatWindowActivityTest extends AppTest {

    /** The chat window as the chats tab opens it: the conversation's id and its name as the participant. */
    private static ChatWindowActivity open(int conversationId, String name) {
        DbParticipant participant = new DbParticipant();
        participant.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindowActivity.class)
                .putExtra("PARAM_CONVERSATION_ID", conversationId).putExtra("Participant_Parcel", participant);
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
        // Waiting on isLoading as well as on the conversation ensures the first page of messages
        // is in the adapter before any test reads it.
        waitFor(() -> window.presenter.getConversation() != null && !window.presenter.isLoading());
        return window;
    }

    private static void send(ChatWindowActivity window, String text) {
        window.editTextChatWindow.setText(text);
        window.layoutSendChatMessage.performClick();
        // Gives the work posted by the click a turn before the caller continues.
        waitFor(() -> true);
    }

    @Test
    public void aMessageSentIsStoredAndTheOtherSideReadsItBack() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int chat = ChatSeeds.oneToOne(server, me, "Asha Rao", ravi, "Ravi Kumar", "When is the test?");

        ChatWindowActivity window = open(chat, "Ravi Kumar");
        assertEquals("Ravi Kumar", window.textViewChatsTitle.getText().toString());
        assertEquals(1, window.adapter.getItemCount());
        assertEquals("When is the test?", window.adapter.getItem(0).getMessageText());
        // Text made only of spaces must not become a message. After both sends the server holds
        // two messages, the seeded one and the real send.
        send(window, "   ");
        send(window, "Friday at 5");
        // The sent message sits at position 0, and the test waits until its status becomes SENT
        // before it counts server records.
        waitFor(() -> window.adapter.getItem(0).getMessageStatus() == MessageStatus.SENT.getStatus());
        assertEquals(2, server.records("messages").size());
        assertEquals("Friday at 5", server.records("messages").get(1).get("messageText").getAsString());

        ChatSeeds.loginAs(server, ravi, 1, "Ravi Kumar");
        // The reader's unread count in the conversation is keyed by the user id as a string, and
        // it is 1 after the single new message.
        assertEquals(1, server.record("conversations", chat).getAsJsonObject("unreadCounts").get(String.valueOf(ravi)).getAsInt());
        // The same window opened as the other participant is titled with the sender's name and
        // lists both messages, newest first.
        ChatWindowActivity other = open(chat, "Asha Rao");
        assertEquals(2, other.adapter.getItemCount());
        assertEquals("Friday at 5", other.adapter.getItem(0).getMessageText());
        // Opening the window as the reader marks the conversation read, which the server shows by
        // resetting that user's count to 0.
        waitFor(() -> server.record("conversations", chat).getAsJsonObject("unreadCounts").get(String.valueOf(ravi)).getAsInt() == 0);
    }

    @Test
    public void aFirstMessageToSomeoneNewCreatesTheirConversation() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        DbParticipant participant = new DbParticipant();
        participant.setUserId(ravi);
        participant.setName("Ravi Kumar");
        // Conversation id -1 together with a participant that has a user id opens the window with
        // no conversation yet. The first send has to create one.
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatWindowActivity.class).putExtra("Participant_Parcel", participant).putExtra("PARAM_CONVERSATION_ID", -1)).setup().get();

        send(window, "Hello Ravi");
        // Both the created conversation and the single sent message must be in place before the
        // server records are read.
        waitFor(() -> window.presenter.getConversation() != null && window.adapter.getItemCount() == 1);
        JsonObject created = server.records("conversations").get(0);
        // participantIds is compared as JSON, so the expected array lists the sender first and the
        // recipient second.
        assertEquals(ChatSeeds.ids(me, ravi), created.get("participantIds"));
        assertEquals("Hello Ravi", server.records("messages").get(0).get("messageText").getAsString());
        // The new conversation takes its name from the participant the window was opened with.
        assertEquals("Ravi Kumar", window.presenter.getConversation().getConversationName());
    }

    @Test
    public void theAdminDeletesAMessageAndTurnsRepliesOffWhileAMemberLosesTheSendRow() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int group = ChatSeeds.group(server, "Physics doubts", 1, me, ravi);
        int message = ChatSeeds.message(server, group, ravi, "Ravi Kumar", "Is this right?");

        ChatWindowActivity window = open(group, "Physics doubts");
        // Turning on selection mode directly lets toggleMessageSelection(0) select the newest
        // message, which is the seeded one. The following onChatInfoClicked then works on that
        // selection through selectionSheet.
        window.selectionMode = true;
        window.toggleMessageSelection(0);
        window.onChatInfoClicked();
        window.selectionSheet.findViewById(R.id.tv_option_1).performClick();
        // The delete keeps the record: it gains isDeleted, and its text is replaced with the
        // deleted notice.
        waitFor(() -> server.record("messages", message).has("isDeleted"));
        assertEquals("This message was deleted.", server.record("messages", message).get("messageText").getAsString());
        // This second onChatInfoClicked opens optionsSheet, whose first option turns replies off
        // for the whole group.
        window.onChatInfoClicked();
        window.optionsSheet.findViewById(R.id.tv_option_1).performClick();
        waitFor(() -> server.record("conversations", group).has("turnOffReplyStatus"));
        assertEquals(1, server.record("conversations", group).get("turnOffReplyStatus").getAsInt());
        // The admin who turned replies off keeps the send row.
        assertEquals(View.VISIBLE, window.llMessageSend.getVisibility());

        ChatSeeds.loginAs(server, ravi, 1, "Ravi Kumar");
        ChatWindowActivity member = open(group, "Physics doubts");
        // A member of the same group loses the send row, and the banner explains the reason.
        assertEquals(View.GONE, member.llMessageSend.getVisibility());
        assertEquals("Your replies have been turned off", member.textViewInternetBanner.getText().toString());
    }

    @Test
    public void typingInTheOpenConversationShowsInItsSubtitle() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int group = ChatSeeds.group(server, "Physics doubts", 1, me, ravi);
        ChatWindowActivity window = open(group, "Physics doubts");

        ((ValmeraApplication) RuntimeEnvironment.getApplication()).getChatRxBus().send(new TypingSocketEvent(group + 1, "Meera"));
        waitFor(() -> true);
        assertEquals("", window.textViewChatsSubTitle.getText().toString());
        ((ValmeraApplication) RuntimeEnvironment.getApplication()).getChatRxBus().send(new TypingSocketEvent(group, "Ravi"));
        // Only the event for the open conversation fills the subtitle, which starts with the
        // typer's name.
        waitFor(() -> window.textViewChatsSubTitle.getText().length() > 0);
        assertTrue(window.textViewChatsSubTitle.getText().toString().startsWith("Ravi is typing"));
    }

    @Test
    public void olderMessagesComeAPageAtATime() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        // A null last message seeds the conversation without any messages, so the loop below
        // provides all 25.
        int chat = ChatSeeds.oneToOne(server, me, "Asha Rao", ravi, "Ravi Kumar", null);
        for (int i = 1; i <= 25; i++) ChatSeeds.message(server, chat, ravi, "Ravi Kumar", "Message " + i);

        ChatWindowActivity window = open(chat, "Ravi Kumar");
        // The first page holds 20 messages, newest first, so Message 25 is at position 0 and more
        // remain.
        assertEquals(20, window.adapter.getItemCount());
        assertEquals("Message 25", window.adapter.getItem(0).getMessageText());
        assertTrue(window.presenter.hasMore());
        // Paging back from lastMessageId, the oldest message on screen, appends the remaining 5.
        // Message 1 then lands at index 24, and hasMore becomes false because 20 + 5 = 25 covers
        // them all.
        window.presenter.loadMessages(false, window.conversationId, window.lastMessageId);
        waitFor(() -> window.adapter.getItemCount() == 25);
        assertEquals("Message 1", window.adapter.getItem(24).getMessageText());
        assertEquals(false, window.presenter.hasMore());
    }

    @Test
    public void aMessageThatCameWhileOfflineShowsWhenTheConnectionReturns() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int chat = ChatSeeds.oneToOne(server, me, "Asha Rao", ravi, "Ravi Kumar", "When is the test?");
        ChatWindowActivity window = open(chat, "Ravi Kumar");
        // This message is added on the server after the window loaded, so only a reload can bring
        // it in.
        ChatSeeds.message(server, chat, ravi, "Ravi Kumar", "Are you there?");

        // skipInitialEvent is cleared so the receiver does not treat the broadcast that follows as
        // its first event and skip it.
        window.networkReceiver.skipInitialEvent = false;
        window.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The reload on reconnect puts the new message at position 0 and keeps the earlier message
        // at position 1.
        waitFor(() -> "Are you there?".equals(window.adapter.getItem(0).getMessageText()));
        assertEquals(2, window.adapter.getItemCount());
        assertEquals("When is the test?", window.adapter.getItem(1).getMessageText());
    }

    @Test
    public void aPickedDocumentIsUploadedAndSentAsAnAttachment() throws Exception {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int chat = ChatSeeds.oneToOne(server, me, "Asha Rao", ravi, "Ravi Kumar", null);
        // The file lives in the app cache directory and is passed as a file Uri, which is why the
        // attachment URL ends in /notes.pdf.
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        Files.write(notes.toPath(), new byte[2048]);
        ChatWindowActivity window = open(chat, "Ravi Kumar");

        window.editTextChatWindow.setText("Chapter 3 notes");
        // Calls onActivityResult directly with request code 234 and a SELECTED_DOCS list, in the
        // shape a document picker result arrives. The text already typed becomes the caption.
        window.onActivityResult(234, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("SELECTED_DOCS", new ArrayList<>(List.of(Uri.fromFile(notes)))));
        // The message shows in the adapter straight away, before any upload has run.
        assertEquals(1, window.adapter.getItemCount());
        Intent upload = shadowOf(window).getNextStartedService();
        // Robolectric records started services without running them, so the test builds
        // SendChatMessageService from the captured intent and starts it itself.
        Robolectric.buildService(SendChatMessageService.class, upload).create().startCommand(0, 1);
        waitFor(() -> server.records("messages").size() == 1);
        JsonObject sent = server.records("messages").get(0);
        assertEquals("Chapter 3 notes", sent.get("messageText").getAsString());
        assertEquals(2, sent.get("messageType").getAsInt());
        assertTrue(sent.get("messageAttachmentUrl").getAsString().endsWith("/notes.pdf"));
        // The file record's size of 2048 matches the bytes written to notes.pdf.
        assertEquals(2048, server.records("files").get(0).get("size").getAsInt());
    }
}
