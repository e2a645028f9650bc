/*
 * A parcelable conversation whose id is read from the JSON key "id" into conversationId. The reply
 * flag is the one value that can be changed afterwards, so a screen can update it in place.
 */
package co.valmera.app.data.model.chat;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.GsonParcelable;

/** A conversation as the conversation details screen gets it: its id and whether replies are turned off (1). */
public class Conversation extends GsonParcelable {
    public static final Creator<Conversation> CREATOR = creator(Conversation.class);

    @SerializedName("id")
    private int conversationId;
    /**
     * An int that stays 0 when never filled.
     */
    private int turnOffReplyStatus;

    public int getConversationId() {
        return conversationId;
    }

    public int getTurnOffReplyStatus() {
        return turnOffReplyStatus;
    }

    public void setTurnOffReplyStatus(int turnOffReplyStatus) {
        this.turnOffReplyStatus = turnOffReplyStatus;
    }
}
