/*
 * A single instance serves the app. It keeps a token for isActive and a chat-enabled flag, while
 * every server call reads the DataManager's access token at call time. sendMessage chains three
 * calls (store the message, read the conversation, update the conversation) and reports only after
 * all of them succeed. Typing and status writes are fire-and-forget through quietly. Nothing here
 * moves results to the main thread, so listeners and buses hear them on whatever thread the calls
 * finish on.
 */
package co.valmera.app.ui.common.chat;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.inject.Inject;
import javax.inject.Singleton;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat session of the logged-in user. The institute's chat socket cannot be had here, so the
 * events the app sends go round to its own socket bus, and what the socket would carry to the other
 * side goes to the server as plain calls: a message sent is stored there (and the conversation's
 * last message and the others' unread counts with it), a status ("receive", "seen") is written on
 * the message, and typing is recorded as a chat event. The server's reply comes back as the
 * socket's echo: to the sender's listener, and to the chats list on the chat bus.
 */
@Singleton
public class ChatAnalytics {
    private final Application application;
    private final DataManager dataManager;
    /**
     * Set only by init(String) and read only by isActive; the server calls never use it.
     */
    private String token;
    /**
     * On by default, and read only by init(ChatListener).
     */
    private boolean chatEnabled = true;

    @Inject
    public ChatAnalytics(Application application, DataManager dataManager) {
        this.application = application;
        this.dataManager = dataManager;
    }

    public void init(String token) {
        this.token = token;
    }

    public boolean isActive() {
        return token != null;
    }

    public void send(GlobalSocketEvent event) {
        ((ValmeraApplication) application).getSocketRxBus().send(event);
    }

    /** What a chat window hears of its connection: ready, or that no chat can be had (no session, or chat off). */
    public interface ChatListener {
        void onChatInitiated();

        void onChatError();
    }

    /** Connects a chat window: it needs a logged-in session and chat turned on. */
    public void init(ChatListener listener) {
        // Answers at once on the caller's thread. With chat turned off, the listener gets an error
        // even when an access token exists.
        if (dataManager.getAccessToken() != null && chatEnabled) listener.onChatInitiated();
        else listener.onChatError();
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    /**
     * Stores the message in its conversation, then writes it as the conversation's last message and
     * counts it unread for the other participants. The listener hears the stored message with the
     * sender's identifier key; the chats list hears the updated conversation. A failed send leaves
     * the message unsent.
     */
    public void sendMessage(MessageV2 message, MessageEventListener listener) {
        String auth = dataManager.getAccessToken();
        int conversationId = message.getConversationId();
        JsonObject body = new Gson().toJsonTree(message).getAsJsonObject();
        // The local id and the attachment's device path are dropped. The status is set to SENT
        // whatever the message held.
        body.remove("id");
        body.remove("messageAttachmentLocalPath");
        body.addProperty("messageStatus", MessageStatus.SENT.getStatus());
        // The conversation is read from the server again after the message is stored, so unread
        // counts grow from its current values. A failure at any step is only printed, and neither
        // the listener nor the chats bus hears of it.
        dataManager.postMessage(auth, conversationId, body)
                .flatMap(stored -> dataManager.getConversation(auth, conversationId)
                        .flatMap(conversation -> dataManager.updateConversation(auth, conversationId,
                                afterMessage(conversation.getData(), stored.getData())))
                        .map(updated -> new Object[]{stored.getData(), updated.getData()}))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // The stored message and the updated conversation travel together as an Object
                    // array, so both are cast back here.
                    MessageV2 stored = (MessageV2) result[0];
                    // The reply carries the original message's identifier key alongside the stored
                    // copy the server returned.
                    listener.onMessageEvent(new MessageSocketEvent("add", stored, message.getMessageIdentifierKey()));
                    ((ValmeraApplication) application).getChatRxBus()
                            .send(new ConversationSocketEvent("add", (Conversation) result[1], conversationId));
                }, Throwable::printStackTrace);
    }

    /** The conversation's fields after a message: its last message, the time it came, and one more unread for the others. */
    public static JsonObject afterMessage(Conversation conversation, MessageV2 message) {
        JsonObject update = new JsonObject();
        update.add("lastMessageDetails", new Gson().toJsonTree(new Conversation.LastMessageDetails(message)));
        // The time comes from this device's clock, in milliseconds.
        update.addProperty("lastMessageAt", System.currentTimeMillis());
        JsonObject unread = conversation.getUnreadCounts();
        for (Integer participant : conversation.getParticipantIds()) {
            // Example: participants 3, 7 and 9, sender 7, and unread counts {"3": 2}. The update
            // holds {"3": 3, "9": 1}, and the sender's count is left alone.
            if (participant == message.getUserId()) continue;
            String key = String.valueOf(participant);
            // A participant with no entry yet counts from 0, so it gets 1.
            unread.addProperty(key, (unread.has(key) ? unread.get(key).getAsInt() : 0) + 1);
        }
        update.add("unreadCounts", unread);
        return update;
    }

    /** Someone of this device is typing: recorded for the other side. */
    public void sendTyping(int conversationId, String userName) {
        JsonObject event = new JsonObject();
        event.addProperty("type", "typing");
        event.addProperty("conversationId", conversationId);
        event.addProperty("userId", dataManager.getCurrentUserId());
        event.addProperty("userName", userName);
        quietly(dataManager.postChatEvent(dataManager.getAccessToken(), event));
    }

    /** The message was received ("receive") or seen ("seen") here: written on the message for its sender. */
    public void sendStatus(int conversationId, int messageId, String status) {
        JsonObject update = new JsonObject();
        // Any status other than "seen" is written as RECEIVED.
        update.addProperty("messageStatus", ("seen".equals(status) ? MessageStatus.READ : MessageStatus.RECEIVED).getStatus());
        quietly(dataManager.updateMessage(dataManager.getAccessToken(), messageId, update));
    }

    public void trackMessageStatus(int conversationId, int messageId, String status) {
        sendStatus(conversationId, messageId, status);
    }

    private static void quietly(Observable<?> call) {
        // Errors are only printed, and the caller gets no result either way.
        call.subscribeOn(Schedulers.io()).subscribe(done -> {
        }, Throwable::printStackTrace);
    }
}
