/*
 * Describes a chat contact that is both a GsonParcelable, with its CREATOR built by the creator
 * helper, and Serializable. For the Serializable path every field must be serializable, which is
 * why ChatPermissions is Serializable too.
 */
package co.valmera.app.data.model.chatV2;

import java.io.Serializable;

import co.valmera.app.data.model.GsonParcelable;

/**
 * A user one may chat with (a recipient or a group's participant): user id, name, picture, user type
 * (1 student, 2 parent, 3 tutor), the id of the one-to-one conversation with them (-1 if none yet) and
 * their permissions in a conversation.
 */
public class ChatUser extends GsonParcelable implements Serializable {
    public static final Creator<ChatUser> CREATOR = creator(ChatUser.class);

    /**
     * A boxed Integer, so it is null rather than 0 when the id is absent.
     */
    private Integer userId;
    private String name;
    private String imageUrl;
    private int userType;
    /**
     * Starts at -1, the no-conversation value; setConversationId stores the id once a conversation
     * exists.
     */
    private int conversationId = -1;
    /**
     * Null unless it has been set or deserialized, so readers must check it before use.
     */
    private ChatPermissions permissions;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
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

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public ChatPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(ChatPermissions permissions) {
        this.permissions = permissions;
    }
}
