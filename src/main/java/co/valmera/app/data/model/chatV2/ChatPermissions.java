/*
 * Holds the flags the chat screens read for one user in one conversation. Instances come either
 * from deserialization or from of, which Conversation.forUser calls with the user's admin, reply
 * and mute state before it sets canLeave for groups. ChatUser holds one of these in a field, and
 * ChatUser is Serializable, so this class must be Serializable too.
 */
package co.valmera.app.data.model.chatV2;

import java.io.Serializable;

/**
 * What the logged-in user may do in a conversation, or what a participant may do in it (1 yes, 0
 * no). A participant's canReply is -1 when it is not set.
 */
public class ChatPermissions implements Serializable {
    private int isAdmin;
    private int isMute;
    /**
     * Starts at -1, so an object whose reply value was never given can be told apart from an
     * explicit 0.
     */
    private int canReply = -1;
    private int canMute;
    private int canClearChat;
    private int canDeleteChat;
    private int canLeave;
    private int canTurnOffReply;
    private int canAddMembers;
    private int canDeleteMembers;
    private int canDeleteMessage;

    public int isAdmin() {
        return isAdmin;
    }

    public void setAdmin(int admin) {
        isAdmin = admin;
    }

    public int isMute() {
        return isMute;
    }

    public void setMute(int mute) {
        isMute = mute;
    }

    public int getCanReply() {
        return canReply;
    }

    public void setCanReply(int canReply) {
        this.canReply = canReply;
    }

    public int getCanMute() {
        return canMute;
    }

    public int getCanClearChat() {
        return canClearChat;
    }

    public int getCanDeleteChat() {
        return canDeleteChat;
    }

    public int getCanLeave() {
        return canLeave;
    }

    public int getCanTurnOffReply() {
        return canTurnOffReply;
    }

    public void setLeave(int canLeave) {
        this.canLeave = canLeave;
    }

    public int getCanAddMembers() {
        return canAddMembers;
    }

    public int getCanDeleteMembers() {
        return canDeleteMembers;
    }

    public int getCanDeleteMessage() {
        return canDeleteMessage;
    }

    /** An admin's permissions: all of them; a member's: replies as the conversation allows, mute and clear. No one may leave until set. */
    public static ChatPermissions of(boolean admin, int canReply, int muted) {
        ChatPermissions p = new ChatPermissions();
        // Example: of(false, 1, 0) gives isAdmin 0, canReply 1, isMute 0, canMute and canClearChat
        // 1, every admin-only flag 0, and canLeave 0.
        int a = admin ? 1 : 0;
        p.isAdmin = a;
        // The muted and canReply values pass through unchanged, so the caller must give 1/0
        // values; nothing here checks them.
        p.isMute = muted;
        p.canReply = canReply;
        p.canMute = 1;
        p.canClearChat = 1;
        p.canDeleteChat = a;
        p.canTurnOffReply = a;
        p.canAddMembers = a;
        p.canDeleteMembers = a;
        p.canDeleteMessage = a;
        return p;
    }
}
