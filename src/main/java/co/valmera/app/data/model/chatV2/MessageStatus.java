/*
 * Maps each delivery stage to the int kept in a message's messageStatus, rising from 0.
 */
package co.valmera.app.data.model.chatV2;

/** Where a chat message stands: built on the device, stored by the server, received, or seen by the other side. */
public enum MessageStatus {
    NOT_SENT(0), SENT(1), RECEIVED(2), READ(3);

    private final int status;

    MessageStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
