/*
 * Drives the chat window: it loads a conversation and pages its messages newest first, sends
 * messages (creating a one-to-one conversation first when none exists), changes the conversation's
 * settings, and tracks where each message's attachment is on the device. Every server call goes
 * through run, which works off the main thread, delivers results only to an attached view and
 * clears loading on failure. The cached conversation is the state most methods share: loadMessages
 * reuses it, markAsRead and the clear, mute and leave actions read it, and sendMessage creates a
 * conversation when it is null. Attachment paths live in private preferences keyed by message id.
 */
package co.valmera.app.ui.common.chat.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.attachment.download.DownloadListener;
import co.valmera.app.ui.common.attachments.download.DownloadCallback;
import co.valmera.app.ui.common.chat.ChatAnalytics;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One conversation: its record (as the logged-in user sees it), its messages newest first in pages,
 * its settings, and the attachments its messages carry. A chat with someone new has no conversation
 * until its first message creates one.
 */
public class ChatPresenter<V extends ChatWindowView> extends BasePresenter<V> {
    /**
     * Size of a message page; a page that comes back with exactly this many messages leaves
     * hasMore true, and a shorter one ends paging.
     */
    static final int PAGE = 20;
    /** The time format of messages, in GMT (as the chat window writes it). */
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * The conversation most methods read; it is set from outside through setConversation and
     * replaced here after the clear and mute actions. While it is null, sendMessage creates a
     * one-to-one conversation first.
     */
    private Conversation conversation;
    /**
     * The other user of a chat that has no conversation yet; newConversation reads its id, name
     * and image, so it must be set before the first message of such a chat is sent.
     */
    private DbParticipant participant;
    private ArrayList<DbMessage> messages = new ArrayList<>();
    /**
     * True from the moment loadMessages asks for a page until that page is shown or any call
     * fails.
     */
    private boolean loading;
    /**
     * Whether an older page may still exist; set back to true on a refresh and to false after a
     * short page.
     */
    private boolean more = true;
    /**
     * Offset of the next page: the count of messages fetched since the last refresh, cleared ones
     * included, so it stays in step with the server's list. After two full pages it is 40, and the
     * next request asks for the 41st to 60th newest messages.
     */
    private int loaded;

    @Inject
    public ChatPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The access token every data manager call here is made with.
     */
    private String token() {
        return getDataManager().getAccessToken();
    }

    /**
     * The current user's id; in string form it is the key of this user's entry in the
     * conversation's unread-count and cleared-up-to maps.
     */
    private int me() {
        return getDataManager().getCurrentUserId();
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public DbParticipant getParticipant() {
        return participant;
    }

    public void setParticipant(DbParticipant participant) {
        this.participant = participant;
    }

    public void setMessages(ArrayList<DbMessage> messages) {
        this.messages = messages;
    }

    /**
     * Type 2 counts as a group; one-to-one conversations are created with type 1 in
     * newConversation. No conversation means not a group.
     */
    public boolean isGroup() {
        return conversation != null && conversation.getConversationType() == 2;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return more;
    }

    public boolean isTutorUser() {
        return isTutor();
    }

    /**
     * Fills in the stored image URL on the user model before returning it; sendMessage,
     * newConversation and uploadAttachment take the sender's id, name and image from here.
     */
    public UserBaseModel getCurrentUser() {
        UserBaseModel user = getUserModel();
        user.setImageUrl(getDataManager().getUserImageUrl());
        return user;
    }

    /** The org's count of custom messages is not kept here: -1 leaves it out of the analytics. */
    public int getCustomMessageCount() {
        return -1;
    }

    /** The chat window's connection: ready, or closed when no chat can be had. */
    public ChatAnalytics.ChatListener getChatListener() {
        // Both callbacks reach the view only while it is attached, so a callback that arrives
        // after the window closed is dropped.
        return new ChatAnalytics.ChatListener() {
            @Override
            public void onChatInitiated() {
                if (isViewAttached()) getView().onChatInitiated();
            }

            @Override
            public void onChatError() {
                if (isViewAttached()) getView().onChatError();
            }
        };
    }

    /**
     * Runs a server call on the io scheduler and handles the result on the ui scheduler, tracked
     * in the composite disposable. A result that arrives after the view detached is dropped. Any
     * failure clears loading even when the view is detached, then hides the refresh indicator and
     * passes the error to handleApiError tagged with apiName: as a RetrofitException, or as null
     * for any other throwable.
     */
    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> then, String apiName) {
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    if (isViewAttached()) then.accept(result);
                }, e -> {
                    loading = false;
                    if (isViewAttached()) {
                        getView().hideRefreshing();
                        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
                    }
                }));
    }

    /**
     * Every conversation handed to the view passes through forUser with the current user's id.
     */
    private Conversation shown(Conversation stored) {
        return stored.forUser(me());
    }

    /**
     * The loaded conversation goes to the view only; the cached field is left as it was.
     */
    public void loadConversation(int conversationId) {
        run(getDataManager().getConversation(token(), conversationId), reply -> getView().onConversationLoaded(shown(reply.getData())),
                "API_CHAT_CONVERSATION");
    }

    /**
     * A page of messages, newest first: the first page on a refresh (with the conversation when it
     * is not loaded yet), else the next older one. Messages the user cleared are left out.
     */
    public void loadMessages(boolean refresh, int conversationId, int lastMessageId) {
        // A refresh starts paging over from the newest message.
        if (refresh) {
            loaded = 0;
            more = true;
        }
        loading = true;
        // Hidden again when the page is shown or, through run, when a call fails.
        getView().showRefreshing();
        // The cached conversation is reused only when it has the requested id; otherwise it is
        // fetched first, so the cleared-up-to mark read below belongs to the right conversation.
        Observable<Conversation> current = conversation != null && conversation.getConversationId() == conversationId
                ? Observable.just(conversation) : getDataManager().getConversation(token(), conversationId).map(reply -> shown(reply.getData()));
        // Newest first by id, PAGE at a time, skipping what was already fetched: with loaded at 20
        // the request returns the 21st to 40th newest messages.
        Map<String, String> page = new HashMap<>();
        page.put("_sort", "id");
        page.put("_order", "desc");
        page.put("_limit", String.valueOf(PAGE));
        page.put("_offset", String.valueOf(loaded));
        // The conversation request runs first, and its result travels with the page in a
        // two-element array so the handler gets both in one callback.
        run(current.flatMap(c -> getDataManager().getMessages(token(), conversationId, page).map(list -> new Object[]{c, list.getData()})),
                result -> {
                    Conversation c = (Conversation) result[0];
                    @SuppressWarnings("unchecked") ArrayList<MessageV2> list = (ArrayList<MessageV2>) result[1];
                    // Compared by reference: a reused cached conversation is not sent to the view
                    // again, but a fetched one is.
                    if (c != conversation) getView().onConversationLoaded(c);
                    // The offset counts every fetched message, hidden ones too. A page of 20 keeps
                    // more true and a page of 7 ends paging. When the last page holds exactly 20,
                    // the next request comes back empty and ends paging then.
                    loaded += list.size();
                    more = list.size() == PAGE;
                    JsonObject cleared = c.getClearedUpTo();
                    String key = String.valueOf(me());
                    // A user with no entry has cleared nothing, so the mark 0 shows every message.
                    int clearedUpTo = cleared.has(key) ? cleared.get(key).getAsInt() : 0;
                    ArrayList<MessageV2> shown = new ArrayList<>();
                    // Only ids above the mark are shown: with the mark at 120, message 120 and
                    // older are hidden and 121 onward appear. A page can therefore come out
                    // shorter than its fetch, or empty, while more stays true.
                    for (MessageV2 m : list) if (m.getMessageId() > clearedUpTo) shown.add(m);
                    // Cleared before the view is told, so the view may ask for the next page from
                    // inside onMessagesLoaded.
                    loading = false;
                    getView().hideRefreshing();
                    getView().onMessagesLoaded(refresh, shown);
                }, "API_CHAT_MESSAGES");
    }

    /** The user read the conversation: their unread count is cleared and the newest message from someone else is marked seen. */
    public void markAsRead(int conversationId) {
        // Without a cached conversation there are no unread counts to send, so nothing happens.
        if (conversation == null) return;
        // The whole unread-count map goes back to the server with only this user's entry set to 0;
        // the other users' counts are sent as the cached conversation holds them.
        JsonObject unread = conversation.getUnreadCounts();
        unread.addProperty(String.valueOf(me()), 0);
        JsonObject update = new JsonObject();
        update.add("unreadCounts", unread);
        // Only the newest message is fetched, so at most one status is sent.
        Map<String, String> newest = new HashMap<>();
        newest.put("_sort", "id");
        newest.put("_order", "desc");
        newest.put("_limit", "1");
        // The socket is taken from the application now, while the view is at hand, for use in the
        // result handler.
        ChatAnalytics socket = ((ValmeraApplication) getView().getApp()).getSessionHelper();
        // The counts are updated first; the newest message is fetched only after that update
        // succeeds.
        run(getDataManager().updateConversation(token(), conversationId, update)
                .flatMap(done -> getDataManager().getMessages(token(), conversationId, newest)), list -> {
            // A status goes out only for a message from someone else that has not reached READ;
            // when the newest message is the user's own, nothing is sent.
            for (MessageV2 m : list.getData())
                if (m.getUserId() != me() && m.getMessageStatus() < MessageStatus.READ.getStatus())
                    socket.sendStatus(conversationId, m.getMessageId(), "seen");
        }, "API_CHAT_READ");
    }

    /** The participant of a new chat: their user record. */
    public void loadParticipant(int userId) {
        // The user record is raw JSON: "id" is required, a missing "name" gives null and a missing
        // "type" gives 0. The view gets the user as a one-element list.
        run(getDataManager().getUser(token(), userId), reply -> {
            ChatUser user = new ChatUser();
            user.setUserId(reply.getData().get("id").getAsInt());
            user.setName(reply.getData().has("name") ? reply.getData().get("name").getAsString() : null);
            user.setUserType(reply.getData().has("type") ? reply.getData().get("type").getAsInt() : 0);
            getView().onUsersLoaded(Collections.singletonList(user));
        }, "API_CHAT_USER");
    }

    /**
     * Sends a message through the server: into the conversation, or, for a chat with someone new, into a
     * one-to-one conversation created for the two (its source given by the caller, 1 when none). A
     * message with an attachment keeps its local path for the chat window.
     */
    public void sendMessage(String text, String attachmentUrl, MessageV2 message, int source, int sourceId) {
        // A message passed in (one being edited) is sent as it stands; otherwise a new one is
        // built from the text and the attachment URL.
        MessageV2 toSend = message;
        if (toSend == null) {
            toSend = new MessageV2();
            toSend.setMessageText(text);
            // Type 1 for text alone and type 2 when an attachment URL is given; an empty URL is
            // stored as null.
            toSend.setMessageType(TextUtils.isEmpty(attachmentUrl) ? 1 : 2);
            toSend.setMessageAttachmentUrl(TextUtils.isEmpty(attachmentUrl) ? null : attachmentUrl);
            toSend.setMessageTime(getView().getCurrentTimestamp());
            toSend.setMessageIdentifierKey(getView().generateIdentifierKey());
        }
        // The sender fields are set from the current user in both cases, overwriting whatever a
        // passed message carried.
        UserBaseModel user = getCurrentUser();
        toSend.setUserId(user.getId());
        toSend.setUserName(user.getName());
        toSend.setUserImageUrl(user.getImageUrl());
        MessageV2 sent = toSend;
        // With no cached conversation, a one-to-one conversation is created first and the message
        // goes into it; its reply is used unmapped, because only its id is read.
        Observable<Conversation> target = conversation != null ? Observable.just(conversation)
                : getDataManager().createConversation(token(), newConversation(source, sourceId)).map(reply -> reply.getData());
        run(target.flatMap(c -> {
            sent.setConversationId(c.getConversationId());
            // The request body is the message serialized with Gson, minus "id", which the server
            // assigns, and minus the local attachment path, which stays on the object for the chat
            // window. The status is sent as SENT.
            JsonObject body = new Gson().toJsonTree(sent).getAsJsonObject();
            body.remove("id");
            body.remove("messageAttachmentLocalPath");
            body.addProperty("messageStatus", MessageStatus.SENT.getStatus());
            // Three calls run in order: the message is posted, the conversation is fetched fresh,
            // and then it is updated with what ChatAnalytics.afterMessage derives from it and the
            // stored message. The final update's reply is the result, and a failure at any step
            // stops the rest.
            return getDataManager().postMessage(token(), c.getConversationId(), body)
                    .flatMap(stored -> getDataManager().getConversation(token(), c.getConversationId())
                            .flatMap(fresh -> getDataManager().updateConversation(token(), c.getConversationId(),
                                    ChatAnalytics.afterMessage(fresh.getData(), stored.getData()))));
        }), reply -> {
            Conversation created = shown(reply.getData());
            if (message != null) getView().onMessageEdit(sent);
            // Read before the view is told of the conversation, so it still says whether this send
            // created it.
            boolean isNew = conversation == null;
            getView().onConversationLoaded(created);
            // Reloads the newest page so the sent message shows as the server stored it.
            loadMessages(true, created.getConversationId(), -1);
            if (isNew) getView().onChatCreated();
        }, "API_CHAT_SEND");
    }

    /**
     * The body of a new one-to-one conversation between the current user and participant.
     */
    private JsonObject newConversation(int source, int sourceId) {
        UserBaseModel user = getCurrentUser();
        JsonObject body = new JsonObject();
        body.addProperty("conversationType", 1);
        // A source of -1 means the caller gave none, and it becomes 1; a source of 4 stays 4. The
        // source id is sent only when it is not -1.
        body.addProperty("conversationSource", source == -1 ? 1 : source);
        if (sourceId != -1) body.addProperty("conversationSourceId", sourceId);
        JsonArray participants = new JsonArray();
        // The current user comes first, then participant, which must not be null here.
        participants.add(user.getId());
        participants.add(participant.getUserId());
        body.add("participantIds", participants);
        JsonArray admins = new JsonArray();
        // The current user is the admin only when a tutor; otherwise the admin list is empty.
        if (isTutor()) admins.add(user.getId());
        body.add("adminIds", admins);
        JsonObject names = new JsonObject();
        // Names and images are keyed by each user's id as a string; a null image URL is left out,
        // so the image map may be empty.
        names.addProperty(String.valueOf(user.getId()), user.getName());
        names.addProperty(String.valueOf(participant.getUserId()), participant.getName());
        body.add("participantNames", names);
        JsonObject images = new JsonObject();
        if (user.getImageUrl() != null) images.addProperty(String.valueOf(user.getId()), user.getImageUrl());
        if (participant.getImageUrl() != null) images.addProperty(String.valueOf(participant.getUserId()), participant.getImageUrl());
        body.add("participantImages", images);
        return body;
    }

    /** A file to send: shown at once as an unsent message of type 2, uploaded and sent by the chat window's service. */
    public void uploadAttachment(File file, int requestCode, String text) {
        UserBaseModel user = getCurrentUser();
        MessageV2 message = new MessageV2();
        // -1 when the chat has no conversation yet.
        message.setConversationId(conversation == null ? -1 : conversation.getConversationId());
        message.setMessageType(2);
        message.setMessageText(text);
        message.setMessageAttachmentLocalPath(file.getPath());
        // The extension of the local file, lowercased: "/sdcard/Photo.JPG" gives "jpg".
        message.setMessageAttachmentType(getFileExtension(file.getPath()));
        // Marked NOT_SENT and handed to the view's service, which does the upload and the send;
        // nothing is posted from here.
        message.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        message.setMessageTime(getView().getCurrentTimestamp());
        message.setUserId(user.getId());
        message.setUserName(user.getName());
        message.setUserImageUrl(user.getImageUrl());
        getView().sendMessageViaService(message);
    }

    /** Action 5 turns replies off (1) or on (0) for the conversation; action 3 clears it for the user up to its newest message. */
    public void updateConversationSetting(int conversationId, int value, int action) {
        // For action 5 the reply's conversation goes to the view but is not cached. An action
        // other than 5 or 3 does nothing.
        if (action == 5) {
            JsonObject update = new JsonObject();
            update.addProperty("turnOffReplyStatus", value);
            run(getDataManager().updateConversation(token(), conversationId, update), reply -> {
                getView().onActionResult(5, value);
                getView().onConversationLoaded(shown(reply.getData()));
            }, "API_CHAT_SETTING");
        } else if (action == 3) {
            Map<String, String> newest = new HashMap<>();
            newest.put("_sort", "id");
            newest.put("_order", "desc");
            newest.put("_limit", "1");
            // For action 3 the newest message's id becomes this user's cleared-up-to mark, or 0
            // when the conversation has no messages. The cached conversation must be set, because
            // its map is read to keep the other users' marks. With the newest id at 350,
            // loadMessages then hides 350 and older.
            run(getDataManager().getMessages(token(), conversationId, newest).flatMap(list -> {
                JsonObject cleared = conversation.getClearedUpTo();
                cleared.addProperty(String.valueOf(me()), list.getData().isEmpty() ? 0 : list.getData().get(0).getMessageId());
                JsonObject update = new JsonObject();
                update.add("clearedUpTo", cleared);
                return getDataManager().updateConversation(token(), conversationId, update);
            }), reply -> {
                // Cached so that later pages are filtered against the new mark.
                conversation = shown(reply.getData());
                getView().onActionResult(3, value);
            }, "API_CHAT_CLEAR");
        }
    }

    /** Mutes (1) or unmutes (0) the conversation for the user. */
    public void updateMute(int conversationId, int value) {
        // The muted list is copied, the user is removed, and the user is added back only for value
        // 1, so the user appears at most once. Integer.valueOf makes remove drop the id by value
        // rather than the element at that index. Muted [7, 15] for user 15 gives [7] for value 0
        // and [7, 15] for value 1.
        List<Integer> muted = new ArrayList<>(conversation.getMutedUserIds());
        muted.remove(Integer.valueOf(me()));
        if (value == 1) muted.add(me());
        JsonObject update = new JsonObject();
        update.add("mutedUserIds", new Gson().toJsonTree(muted));
        run(getDataManager().updateConversation(token(), conversationId, update), reply -> {
            conversation = shown(reply.getData());
            getView().onActionResult(4, value);
        }, "API_CHAT_MUTE");
    }

    /** The messages read "This message was deleted." for everyone. */
    public void deleteMessages(int conversationId, List<Integer> messageIds) {
        // One shared body marks each message deleted and replaces its text.
        JsonObject deleted = new JsonObject();
        deleted.addProperty("isDeleted", 1);
        deleted.addProperty("messageText", "This message was deleted.");
        // The ids are copied and then updated one at a time in order, and toList waits for all of
        // them. A failure stops the remaining updates and goes to run's error path; an empty list
        // reports success at once, as action 2.
        run(Observable.fromIterable(new ArrayList<>(messageIds)).concatMap(id -> getDataManager().updateMessage(token(), id, deleted)).toList().toObservable(),
                done -> getView().onActionResult(2, 0), "API_CHAT_DELETE_MESSAGES");
    }

    /** The user leaves the group: they are no longer among its participants or admins. */
    public void leaveGroup(int conversationId) {
        // Both lists come from the cached conversation, which must be set; the user is dropped
        // from both, and they go to the server in one update.
        List<Integer> participants = new ArrayList<>(conversation.getParticipantIds());
        participants.remove(Integer.valueOf(me()));
        List<Integer> admins = new ArrayList<>(conversation.getAdminIds());
        admins.remove(Integer.valueOf(me()));
        JsonObject update = new JsonObject();
        update.add("participantIds", new Gson().toJsonTree(participants));
        update.add("adminIds", new Gson().toJsonTree(admins));
        run(getDataManager().updateConversation(token(), conversationId, update), reply -> {
            removed(conversationId);
            getView().onGroupLeft();
        }, "API_CHAT_LEAVE");
    }

    public void deleteGroup(int conversationId) {
        run(getDataManager().deleteConversation(token(), conversationId), reply -> {
            removed(conversationId);
            // A deleted group is reported as action 1, while a deleted one-to-one conversation
            // (below) closes the window with a result.
            getView().onActionResult(1, 0);
        }, "API_CHAT_DELETE_GROUP");
    }

    public void deleteConversation(int conversationId) {
        run(getDataManager().deleteConversation(token(), conversationId), reply -> {
            removed(conversationId);
            getView().finishWithResult();
        }, "API_CHAT_DELETE");
    }

    /**
     * Called after every successful leave or delete: it puts a delete event for the conversation,
     * with no payload, on the application's chat bus.
     */
    private void removed(int conversationId) {
        ((ValmeraApplication) getView().getApp()).getChatRxBus().send(new ConversationSocketEvent("delete", null, conversationId));
    }

    // ---- the messages' attachments ----

    private SharedPreferences downloads() {
        // Private preferences that map a message id, as a string, to the local path of its
        // downloaded file.
        return getView().getAppContext().getSharedPreferences("chat_downloads", Context.MODE_PRIVATE);
    }

    public void updateAttachmentPath(int messageId, String path) {
        saveDownloadedFilePath(messageId, path);
    }

    public void saveDownloadedFilePath(int messageId, String path) {
        // A later save for the same message replaces the path; apply writes it in the background.
        downloads().edit().putString(String.valueOf(messageId), path).apply();
    }

    /**
     * null when no file was ever saved for the message.
     */
    public String getDownloadedFilePath(int messageId) {
        return downloads().getString(String.valueOf(messageId), null);
    }

    public boolean hasAttachmentUrl(MessageV2 message) {
        return !TextUtils.isEmpty(message.getMessageAttachmentUrl());
    }

    public boolean hasLocalAttachment(MessageV2 message) {
        // Prefers the saved download path and falls back to the path of a file sent from here;
        // true only when that file still exists.
        String path = getDownloadedFilePath(message.getMessageId());
        if (TextUtils.isEmpty(path)) path = message.getMessageAttachmentLocalPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public String getFileExtension(String path) {
        // Only the last path segment is read, so a dot in a folder name is ignored: "/a.b/file"
        // gives "" and "/docs/Report.PDF" gives "pdf". "archive.tar.gz" gives "gz", and null gives
        // "". Locale.ROOT keeps the lowercasing the same under every device locale.
        if (path == null) return "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public String getAttachmentExtension(MessageV2 message) {
        // The URL's extension, else the stored attachment type when the URL has none; "" when
        // neither is known.
        String extension = getFileExtension(message.getMessageAttachmentUrl());
        return TextUtils.isEmpty(extension) && message.getMessageAttachmentType() != null ? message.getMessageAttachmentType() : extension;
    }

    public String getThumbnailUrl(String url) {
        return url;
    }

    public String getSenderName(String name) {
        return name == null ? "" : name;
    }

    public void downloadAttachment(String url, DownloadListener listener) {
        Attachment attachment = new Attachment();
        attachment.setUrl(url);
        // The file is downloaded into "chat" and its path passed on. It is not saved here, so
        // saveDownloadedFilePath must be called for hasLocalAttachment and openAttachment to find
        // it.
        DownloadManager.INSTANCE.download(getView().getAppContext(), attachment, "chat", new DownloadCallback() {
            @Override
            public void onDownloadSuccess(String filePath) {
                listener.onDownloaded(filePath);
            }

            @Override
            public void onDownloadFailed(String error) {
                listener.onDownloadFailed(error);
            }
        });
    }

    /** Opens the message's file: the one sent from here, else the one downloaded. */
    public void openAttachment(MessageV2 message) {
        // Unlike hasLocalAttachment, this tries the path of a file sent from here first and falls
        // back to the download when that file is missing. When neither exists, nothing opens.
        String path = message.getMessageAttachmentLocalPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) path = getDownloadedFilePath(message.getMessageId());
        if (!TextUtils.isEmpty(path) && new File(path).exists()) FileUtils.openFile(getView().getBaseActivity(), new File(path));
    }

    public void openDoodleEditor(String path) {
        getView().openDoodle(path);
    }

    private static Calendar parse(String time) {
        // A new formatter on each call reads the time as GMT; a null or unreadable time gives
        // null.
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(time));
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    /** "02:30 PM" in the device's zone; "" for a time it cannot read. */
    public String getFormattedTime(String time) {
        Calendar calendar = parse(time);
        // Shown in the device's zone: "2021-03-12T09:00:00.000Z" on a device at GMT+5:30 reads
        // "02:30 PM".
        return calendar == null ? "" : new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.getTime());
    }

    /** "Today", "Yesterday" or "12 Mar 2021"; "" for a time it cannot read. */
    public String getFormattedDate(String time) {
        Calendar calendar = parse(time);
        if (calendar == null) return "";
        // Days are compared by calendar in the device's zone. Stepping back one day crosses a year
        // end, and sameDay checks the year too, so on 1 January a time on 31 December of the year
        // before reads "Yesterday".
        Calendar today = Calendar.getInstance();
        if (sameDay(calendar, today)) return "Today";
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(calendar, today)) return "Yesterday";
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
