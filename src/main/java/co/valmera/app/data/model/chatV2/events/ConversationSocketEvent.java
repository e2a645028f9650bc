/*
 * Immutable record of a conversation change, put on the socket bus. The type selects the case, and
 * conversationId is carried apart from the conversation object so receivers can find the target
 * without reading that object.
 */
package co.valmera.app.data.model.chatV2.events;

import co.valmera.app.data.model.chatV2.Conversation;

/** A conversation was added to or updated ("add"), edited ("edit"), had its permissions changed ("permissions") or was deleted ("delete"). */
public class ConversationSocketEvent extends BaseSocketEvent {
    private final String type;
    private final Conversation conversation;
    private final int conversationId;

    public ConversationSocketEvent(String type, Conversation conversation, int conversationId) {
        this.type = type;
        this.conversation = conversation;
        this.conversationId = conversationId;
    }

    public String getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public int getConversationId() {
        return conversationId;
    }
}
