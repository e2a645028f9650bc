/*
 * A parcelable message holding an id, its conversation and sender ids, the text and a creation
 * time. All fields have getters and setters, so it can be built field by field as well as filled
 * from data.
 */
package co.valmera.app.data.model.chat;

import co.valmera.app.data.model.GsonParcelable;

/** A chat message as a push carries it to the home's chats tab. */
public class DbMessage extends GsonParcelable {
    public static final Creator<DbMessage> CREATOR = creator(DbMessage.class);

    private int id;
    private int conversationId;
    private int senderId;
    private String message;
    /**
     * A long, unlike the int ids; no unit or clock is fixed here, so callers must match whatever
     * the sender used.
     */
    private long createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
