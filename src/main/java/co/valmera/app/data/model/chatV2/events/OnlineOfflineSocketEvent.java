/*
 * Immutable presence update for one conversation, keyed by conversationId; isOnline uses the same
 * 1/0 ints as Conversation.isOnline.
 */
package co.valmera.app.data.model.chatV2.events;

/** The other side of a conversation came online (1) or went offline (0). */
public class OnlineOfflineSocketEvent extends BaseSocketEvent {
    private final int conversationId;
    private final int isOnline;

    public OnlineOfflineSocketEvent(int conversationId, int isOnline) {
        this.conversationId = conversationId;
        this.isOnline = isOnline;
    }

    public int getConversationId() {
        return conversationId;
    }

    public int isOnline() {
        return isOnline;
    }
}
