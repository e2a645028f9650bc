/*
 * A parcelable participant: user id, display name, picture and the conversation it belongs to.
 * Each field is settable, so it can be filled field by field.
 */
package co.valmera.app.data.model.chat;

import co.valmera.app.data.model.GsonParcelable;

/** The other side of a chat: the user (or group) whose name and picture the chat window shows. */
public class DbParticipant extends GsonParcelable {
    public static final Creator<DbParticipant> CREATOR = creator(DbParticipant.class);

    private int userId;
    private String name;
    private String imageUrl;
    /**
     * A String here, while DbMessage stores conversationId as an int, so matching the two needs a
     * conversion.
     */
    private String conversationId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
