/*
 * A message body with text, type and attachment url, all settable. The nested MESSAGE_TYPE holds
 * the string codes that messageType takes.
 */
package co.valmera.app.data.model.chat;

/** A broadcast's message: its text, its type (1 text only, 2 with an attachment) and the attachment's url. */
public class Message {
    private String message;
    /**
     * Kept as a String code, so compare it with MESSAGE_TYPE.TEXT.getName() using equals, not with
     * the enum's name() or ordinal.
     */
    private String messageType;
    private String attachmentUrl;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    /** The message types: text only (1) or with an attachment (2). */
    public enum MESSAGE_TYPE {
        TEXT("1"), MULTIMEDIA("2");

        private final String name;

        MESSAGE_TYPE(String name) {
            this.name = name;
        }

        /**
         * Returns the code, not the constant's name: TEXT.getName() is "1", while TEXT.name() is
         * "TEXT".
         */
        public String getName() {
            return name;
        }
    }
}
