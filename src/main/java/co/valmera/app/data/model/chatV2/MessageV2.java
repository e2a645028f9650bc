/*
 * Models a single chat message in both directions: incoming messages are deserialized, and
 * outgoing ones are put together through the setters before the server gives them an id. A message
 * built on the device starts with messageId -1, conversationId -1 and the text type. MessageStatus
 * supplies the ints for messageStatus, and Conversation.LastMessageDetails copies the id, text,
 * sender and time from a message.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * One message of a conversation as the server keeps it ("messages"). Type 1 is text, 2 carries an
 * attachment. The identifier key is the sender's own key for a message not stored yet; the local
 * path is where the sender's device holds the attachment.
 */
public class MessageV2 extends GsonParcelable {
    public static final Creator<MessageV2> CREATOR = creator(MessageV2.class);

    /**
     * Read from the JSON key "id"; it stays -1 until the server assigns an id.
     */
    @SerializedName("id")
    private int messageId = -1;
    /**
     * Stays -1 until setConversationId attaches the message to a conversation.
     */
    private int conversationId = -1;
    private int userId;
    private String userName;
    private String userImageUrl;
    private String messageText;
    /**
     * Defaults to 1, text; type 2 also makes LastMessageDetails show "Attachment" when the text is
     * empty.
     */
    private int messageType = 1;
    private String messageAttachmentUrl;
    private String messageAttachmentType;
    private String messageAttachmentLocalPath;
    /**
     * Kept as a String in whatever format arrives; nothing here parses or orders it.
     */
    private String messageTime;
    /**
     * Holds a MessageStatus int from 0 to 3 and defaults to 0, NOT_SENT.
     */
    private int messageStatus;
    /**
     * An "add" MessageSocketEvent carries this key, which lets the sender match the stored message
     * to its local copy, since the local copy has no id yet.
     */
    private String messageIdentifierKey;
    /**
     * Set to 1 for a deleted message and 0 otherwise, an int like the other flags.
     */
    private int isDeleted;
    private DeeplinkModel deeplink;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageAttachmentUrl() {
        return messageAttachmentUrl;
    }

    public void setMessageAttachmentUrl(String messageAttachmentUrl) {
        this.messageAttachmentUrl = messageAttachmentUrl;
    }

    public String getMessageAttachmentType() {
        return messageAttachmentType;
    }

    public void setMessageAttachmentType(String messageAttachmentType) {
        this.messageAttachmentType = messageAttachmentType;
    }

    public String getMessageAttachmentLocalPath() {
        return messageAttachmentLocalPath;
    }

    public void setMessageAttachmentLocalPath(String messageAttachmentLocalPath) {
        this.messageAttachmentLocalPath = messageAttachmentLocalPath;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public void setMessageIdentifierKey(String messageIdentifierKey) {
        this.messageIdentifierKey = messageIdentifierKey;
    }

    public int isDeleted() {
        return isDeleted;
    }

    public void setDeleted(int deleted) {
        isDeleted = deleted;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
