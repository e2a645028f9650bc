/*
 * Message change event: the public constructor builds an "add" event from the stored message and
 * its identifier key, while seen fills only conversationId and messageId. Receivers must branch on
 * the type before reading fields, since each case leaves the other case's fields null.
 */
package co.valmera.app.data.model.chatV2.events;

import java.util.List;

import co.valmera.app.data.model.chatV2.MessageV2;

/**
 * A message was stored ("add": the message, with the sender's identifier key) or seen ("seen": the
 * conversation and the last message seen, with the ids of messages to drop when there are any).
 */
public class MessageSocketEvent extends BaseSocketEvent {
    private final String type;
    private final MessageV2 message;
    private final String messageIdentifierKey;
    /**
     * Boxed and not final, because only seen sets these fields; for an "add" event they stay null.
     */
    private Integer conversationId;
    private Integer messageId;
    private List<Integer> messageIdList;

    public MessageSocketEvent(String type, MessageV2 message, String messageIdentifierKey) {
        this.type = type;
        this.message = message;
        this.messageIdentifierKey = messageIdentifierKey;
    }

    public static MessageSocketEvent seen(int conversationId, int messageId) {
        // Passes a null message and key, so getMessage returns null for "seen" events.
        MessageSocketEvent event = new MessageSocketEvent("seen", null, null);
        event.conversationId = conversationId;
        event.messageId = messageId;
        return event;
    }

    public String getType() {
        return type;
    }

    public MessageV2 getMessage() {
        return message;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public Integer getConversationId() {
        return conversationId;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public List<Integer> getMessageIdList() {
        return messageIdList;
    }
}
