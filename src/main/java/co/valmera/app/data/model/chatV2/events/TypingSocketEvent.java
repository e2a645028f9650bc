/*
 * Immutable notice that carries the conversation id and the typer's display name. It carries no
 * stop signal, so clearing the indicator is left to the receiver.
 */
package co.valmera.app.data.model.chatV2.events;

/** Someone is typing in a conversation. */
public class TypingSocketEvent extends BaseSocketEvent {
    private final int conversationId;
    private final String userName;

    public TypingSocketEvent(int conversationId, String userName) {
        this.conversationId = conversationId;
        this.userName = userName;
    }

    public int getConversationId() {
        return conversationId;
    }

    public String getUserName() {
        return userName;
    }
}
