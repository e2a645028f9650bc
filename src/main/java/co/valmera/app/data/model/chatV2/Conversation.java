/*
 * Models a conversation as stored on the server and adapts it to the logged-in user. Raw id lists
 * and per-user JsonObjects arrive by deserialization, and forUser reads them to fill the
 * device-side fields: permissions, unreadMessageCount and, for one-to-one chats, the name and
 * image. The list getters never return null and the JsonObject getters return copies, so callers
 * can read them without null checks. LastMessageDetails is built from a MessageV2.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.GsonParcelable;

/**
 * A conversation as the server keeps it ("conversations"): type 1 one-to-one, 2 group; its source
 * (1 individual, 2 batch, 5 online course, 8 study group) and that source's id; its participants and
 * admins by user id; the users who muted it or may not reply; its last message; each participant's
 * unread count and the message up to which each cleared it (by user id). The logged-in user's
 * permissions, unread count and online flag are worked out on the device.
 */
public class Conversation extends GsonParcelable {
    public static final Creator<Conversation> CREATOR = creator(Conversation.class);

    /**
     * Read from the JSON key "id"; -1 is the value before any id is known.
     */
    @SerializedName("id")
    private int conversationId = -1;
    private int conversationType;
    private int conversationSource;
    private int conversationSourceId;
    private String conversationName;
    private String conversationImage;
    /**
     * These lists start empty, but the getters still guard against null. When the field is null
     * they return a fresh empty list that is not stored, so adding to that list changes nothing
     * here.
     */
    private List<Integer> participantIds = new ArrayList<>();
    private List<Integer> adminIds = new ArrayList<>();
    private List<Integer> mutedUserIds = new ArrayList<>();
    private List<Integer> replyOffUserIds = new ArrayList<>();
    private int turnOffReplyStatus;
    private int isDisappearing;
    private LastMessageDetails lastMessageDetails;
    /**
     * The keys are user ids as strings; the values are read as ints, either unread counts or
     * message ids.
     */
    private JsonObject unreadCounts;
    private JsonObject clearedUpTo;
    /**
     * Keyed by user id as a string; forUser reads these only for one-to-one conversations.
     */
    private JsonObject participantNames;
    private JsonObject participantImages;
    private Content content;
    /**
     * Device-side fields: forUser sets unreadMessageCount from the per-user data, and isOnline
     * changes only through setOnline.
     */
    private int unreadMessageCount;
    private int isOnline;
    private ChatPermissions permissions;

    public int getConversationId() {
        return conversationId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public int getConversationSource() {
        return conversationSource;
    }

    public int getConversationSourceId() {
        return conversationSourceId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String getConversationImage() {
        return conversationImage;
    }

    public List<Integer> getParticipantIds() {
        // Returns the stored list itself when there is one, so changes made through it alter this
        // conversation.
        return participantIds == null ? new ArrayList<>() : participantIds;
    }

    public List<Integer> getAdminIds() {
        return adminIds == null ? new ArrayList<>() : adminIds;
    }

    public List<Integer> getMutedUserIds() {
        return mutedUserIds == null ? new ArrayList<>() : mutedUserIds;
    }

    public List<Integer> getReplyOffUserIds() {
        return replyOffUserIds == null ? new ArrayList<>() : replyOffUserIds;
    }

    public int getTurnOffReplyStatus() {
        return turnOffReplyStatus;
    }

    public void setTurnOffReplyStatus(int turnOffReplyStatus) {
        this.turnOffReplyStatus = turnOffReplyStatus;
    }

    public int isDisappearing() {
        return isDisappearing;
    }

    public LastMessageDetails getLastMessageDetails() {
        return lastMessageDetails;
    }

    /** Each participant's unread count, by user id (a copy). */
    public JsonObject getUnreadCounts() {
        // Callers cannot change the stored counts through the result; when none were sent, the
        // empty object makes every has(key) false.
        return unreadCounts == null ? new JsonObject() : unreadCounts.deepCopy();
    }

    /** The id of the last message each participant cleared, by user id (a copy). */
    public JsonObject getClearedUpTo() {
        return clearedUpTo == null ? new JsonObject() : clearedUpTo.deepCopy();
    }

    public Content getContent() {
        return content;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int isOnline() {
        return isOnline;
    }

    public void setOnline(int online) {
        isOnline = online;
    }

    public ChatPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(ChatPermissions permissions) {
        this.permissions = permissions;
    }

    /**
     * This conversation as the user sees it: their permissions (admins may do all, members reply
     * unless they are kept from it), their unread count, and for a one-to-one chat the other
     * participant's name and picture.
     */
    public Conversation forUser(int userId) {
        // userId is boxed for contains, so the Integer lists are matched by value.
        boolean admin = getAdminIds().contains(userId);
        // Example: for user 7 with adminIds [3], replyOffUserIds [7] and mutedUserIds [], the user
        // is a member with canReply 0 and isMute 0. The result replaces any permissions set
        // before.
        permissions = ChatPermissions.of(admin, getReplyOffUserIds().contains(userId) ? 0 : 1, getMutedUserIds().contains(userId) ? 1 : 0);
        // In a group, members may leave and admins may not; one-to-one chats keep the canLeave of
        // 0 set by of.
        if (conversationType == 2) permissions.setLeave(admin ? 0 : 1);
        // JSON keys are strings, so the id is looked up as its decimal text; for example, 7
        // becomes "7".
        String me = String.valueOf(userId);
        JsonObject unread = getUnreadCounts();
        // A user missing from the map gets 0; getAsInt throws when the stored value is not a
        // number.
        unreadMessageCount = unread.has(me) ? unread.get(me).getAsInt() : 0;
        // Group conversations keep the server's name and image; a null participantNames skips the
        // loop entirely.
        if (conversationType == 1 && participantNames != null) {
            for (Integer id : getParticipantIds()) {
                // Unboxes id to compare it by value, which skips the user's own entry.
                if (id == userId) continue;
                String other = String.valueOf(id);
                // Each other participant overwrites the name and image, so with more than two ids
                // the last match wins; a missing key leaves the earlier value in place.
                if (participantNames.has(other)) conversationName = participantNames.get(other).getAsString();
                if (participantImages != null && participantImages.has(other)) conversationImage = participantImages.get(other).getAsString();
            }
        }
        // Returns this same object, now changed, not a copy.
        return this;
    }

    /** The last message of a conversation, as the sender's device writes it on the conversation. */
    public static class LastMessageDetails {
        private int lastMessageId;
        private String lastMessageText;
        private int lastMessageCreatedBy;
        private String lastMessageTime;

        public LastMessageDetails() {
        }

        /**
         * Example: type 2 with text null or "" stores "Attachment"; type 2 with "see this" keeps
         * "see this"; type 1 always keeps its own text, null included.
         */
        public LastMessageDetails(MessageV2 message) {
            lastMessageId = message.getMessageId();
            lastMessageText = message.getMessageType() == 2 && (message.getMessageText() == null || message.getMessageText().isEmpty())
                    ? "Attachment" : message.getMessageText();
            lastMessageCreatedBy = message.getUserId();
            lastMessageTime = message.getMessageTime();
        }

        public int getLastMessageId() {
            return lastMessageId;
        }

        public String getLastMessageText() {
            return lastMessageText;
        }

        public int getLastMessageCreatedBy() {
            return lastMessageCreatedBy;
        }

        public String getLastMessageTime() {
            return lastMessageTime;
        }
    }
}
