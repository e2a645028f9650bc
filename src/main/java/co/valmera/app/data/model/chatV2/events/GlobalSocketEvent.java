/*
 * Immutable pair of the socket channel name and the event type, carried on the bus with no
 * payload; receivers decide what to refresh from these two strings.
 */
package co.valmera.app.data.model.chatV2.events;

/** An event of the chat socket that every screen may react to (a new message, a chat list opened). */
public class GlobalSocketEvent extends BaseSocketEvent {
    private final String channel;
    private final String type;

    public GlobalSocketEvent(String channel, String type) {
        this.channel = channel;
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public String getType() {
        return type;
    }
}
