/*
 * Builds chat data directly in the server's "users", "conversations" and "messages" collections,
 * and a session for a chosen seeded user. user() and oneToOne()/group() return server-assigned
 * ids, which then feed message(). message() rewrites its conversation's last-message details and
 * unread counts and stores the record again. Tests call these statically with the shared server
 * handle.
 */
package co.valmera.app.testing;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import co.valmera.stubs.server.StandInServer;

/** Chat records as the server keeps them: conversations between seeded users and their messages. */
public final class ChatSeeds {
    /**
     * Static helpers only, so no instances.
     */
    private ChatSeeds() {
    }

    /** The logged-in user's id (after AppTest.session(...).commit()). */
    public static int me() {
        // This is -1 when no session has been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_CURRENT_USER_ID", -1);
    }

    /** Logs in as a seeded user, as a login leaves the session. */
    public static void loginAs(StandInServer server, int userId, int type, String name) {
        // Unlike AppTest.session, this commits at once and stores no mobile; the token is the
        // server's own for that id.
        RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
                .putInt("PREF_KEY_LOGIN_MODE", 1).putString("PREF_KEY_ACCESS_TOKEN", server.tokenOf(userId))
                .putInt("PREF_KEY_CURRENT_USER_TYPE", type).putInt("PREF_KEY_CURRENT_USER_ID", userId)
                .putString("PREF_KEY_CURRENT_USER_NAME", name).commit();
    }

    public static JsonArray ids(int... ids) {
        JsonArray array = new JsonArray();
        for (int id : ids) array.add(id);
        return array;
    }

    public static int user(StandInServer server, String name, int type) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("type", type);
        return server.seed("users", user).get("id").getAsInt();
    }

    /** A one-to-one chat of the two users (the first its admin), its last message from the other, unread by the first. */
    public static int oneToOne(StandInServer server, int me, String myName, int other, String otherName, String lastText) {
        // conversationType 1 marks one-to-one, where group() uses 2.
        JsonObject c = new JsonObject();
        c.addProperty("conversationType", 1);
        c.addProperty("conversationSource", 1);
        c.add("participantIds", ids(me, other));
        c.add("adminIds", ids(me));
        JsonObject names = new JsonObject();
        names.addProperty(String.valueOf(me), myName);
        names.addProperty(String.valueOf(other), otherName);
        c.add("participantNames", names);
        // This lastMessageAt of 1000 is above the 500 that group() sets.
        c.addProperty("lastMessageAt", 1000);
        int id = server.seed("conversations", c).get("id").getAsInt();
        // With lastText null the chat gets no message, last-message details or unread counts.
        if (lastText != null) message(server, id, other, otherName, lastText);
        return id;
    }

    /** A group (source 1, or 8 for a study group) of the users, the first its admin. */
    public static int group(StandInServer server, String name, int source, int... participants) {
        JsonObject c = new JsonObject();
        c.addProperty("conversationType", 2);
        c.addProperty("conversationSource", source);
        c.addProperty("conversationName", name);
        c.add("participantIds", ids(participants));
        // The first participant is the admin, so at least one participant is needed; empty varargs
        // throw ArrayIndexOutOfBoundsException.
        c.add("adminIds", ids(participants[0]));
        c.addProperty("lastMessageAt", 500);
        return server.seed("conversations", c).get("id").getAsInt();
    }

    /** A stored message, written on its conversation as the last one and unread by the others. */
    public static int message(StandInServer server, int conversationId, int from, String name, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("conversationId", conversationId);
        m.addProperty("userId", from);
        m.addProperty("userName", name);
        m.addProperty("messageText", text);
        m.addProperty("messageType", 1);
        m.addProperty("messageStatus", 1);
        m.addProperty("messageTime", "2026-12-14T09:30:00.000Z");
        int id = server.seed("messages", m).get("id").getAsInt();
        // The conversation must already exist, because its participantIds drive the unread counts.
        JsonObject c = server.record("conversations", conversationId);
        JsonObject last = new JsonObject();
        last.addProperty("lastMessageId", id);
        last.addProperty("lastMessageText", text);
        last.addProperty("lastMessageCreatedBy", from);
        c.add("lastMessageDetails", last);
        JsonObject unread = new JsonObject();
        // Every participant except the sender gets an unread count of 1. For participants [3, 7]
        // and sender 7 that is {"3":1}. The object is replaced rather than incremented, so a
        // second message still leaves 1.
        for (com.google.gson.JsonElement p : c.getAsJsonArray("participantIds"))
            if (p.getAsInt() != from) unread.addProperty(p.getAsString(), 1);
        c.add("unreadCounts", unread);
        // The altered conversation goes back through seed; lastMessageAt is left as it was.
        server.seed("conversations", c);
        return id;
    }
}
