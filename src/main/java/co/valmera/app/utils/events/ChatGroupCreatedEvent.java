/*
 * Carries a conversation id set at construction; because it extends BaseSocketEvent, it passes any
 * check or collection typed as BaseSocketEvent.
 */
package co.valmera.app.utils.events;

import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;

/** A chat group was created: the chats tab refreshes and opens it. */
public class ChatGroupCreatedEvent extends BaseSocketEvent {
    private final int conversationId;

    public ChatGroupCreatedEvent(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationId() {
        return conversationId;
    }
}
