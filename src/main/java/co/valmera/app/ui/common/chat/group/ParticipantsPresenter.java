/*
 * Runs the group chat's server calls. All of them go through run, which subscribes on the io
 * scheduler, delivers on the UI scheduler, and passes the result on only while the view is
 * attached; on an error it clears loading and reports the error. fetchContacts pairs the
 * conversation with the user list, then keeps the users who are participants and match the query,
 * attaching permissions built from the admin and reply-off id lists. Removing a participant and
 * changing reply rights both go through change. change reads the conversation, writes back an
 * edited id list, and then asks the view to reload.
 */
package co.valmera.app.ui.common.chat.group;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chatV2.ChatPermissions;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A group chat: creating one from chosen users, and for an existing one its participants (each with
 * what they may do in it), its name, removing a participant and keeping one from replying.
 */
public class ParticipantsPresenter<V extends ParticipantsView> extends BasePresenter<V> {
    /**
     * Set to true when fetchContacts starts; run clears it only on error, and otherwise setLoading
     * clears it.
     */
    private boolean loading;
    /**
     * Set to true after the first successful fetch; the code here never sets it back to false.
     */
    private boolean lastPage;

    @Inject
    public ParticipantsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private String token() {
        return getDataManager().getAccessToken();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** True once every participant is shown (they come as one page). */
    public boolean isLastPage() {
        return lastPage;
    }

    public UserBaseModel getUser() {
        return getUserModel();
    }

    /** The institute's own tutor (not a faculty member). */
    public boolean isAdmin() {
        return isTutor() && !isFaculty();
    }

    /**
     * Results and errors that arrive after the view has detached are dropped, except that loading
     * is still cleared on error.
     */
    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> then, String apiName) {
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    if (isViewAttached()) then.accept(result);
                }, e -> {
                    loading = false;
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
                }));
    }

    /** A group (type) of the user, as its admin, and the chosen users; a non-tutor's is a study group (source 8). */
    public void createGroup(int type, String name, ArrayList<Integer> userIds) {
        List<Integer> participants = new ArrayList<>();
        // The current user goes first, so subList(0, 1) makes that user the only admin.
        participants.add(getDataManager().getCurrentUserId());
        // Duplicates are dropped in order; with current user 7 and userIds [3, 7, 3], the list
        // becomes [7, 3].
        for (Integer id : userIds) if (!participants.contains(id)) participants.add(id);
        JsonObject group = new JsonObject();
        group.addProperty("conversationType", type);
        // A tutor's group is sent with source 1; anyone else's with 8.
        group.addProperty("conversationSource", isTutor() ? 1 : 8);
        // The name must not be null, because trim would throw.
        group.addProperty("conversationName", name.trim());
        group.add("participantIds", new Gson().toJsonTree(participants));
        group.add("adminIds", new Gson().toJsonTree(participants.subList(0, 1)));
        // The timestamp is the device clock in milliseconds.
        group.addProperty("lastMessageAt", System.currentTimeMillis());
        run(getDataManager().createConversation(token(), group), reply -> getView().onGroupCreated(reply.getData().getConversationId()),
                "API_CHAT_CREATE_GROUP");
    }

    /** The group's participants whose name holds the query, each with their permissions in it. */
    public void fetchContacts(boolean fresh, int conversationId, String query) {
        loading = true;
        // zip waits for both replies and combines them once; an exception in the combining
        // function goes to run's error path.
        run(Observable.zip(getDataManager().getConversation(token(), conversationId), getDataManager().getUsers(token(), null), (reply, users) -> {
            Conversation group = reply.getData();
            ArrayList<ChatUser> participants = new ArrayList<>();
            for (JsonObject u : users.getData()) {
                // Every user record must have an "id", or getAsInt fails and the whole fetch
                // errors.
                int id = u.get("id").getAsInt();
                if (!group.getParticipantIds().contains(id)) continue;
                ChatUser user = new Gson().fromJson(u, ChatUser.class);
                // The match is a case-insensitive substring using the default locale. A null or
                // empty query keeps everyone, and a user with no name is dropped whenever there is
                // a query.
                if (query != null && !query.isEmpty() && (user.getName() == null || !user.getName().toLowerCase().contains(query.toLowerCase())))
                    continue;
                user.setUserId(id);
                // A missing "type" becomes 0, which the adapter shows as no role.
                user.setUserType(u.has("type") ? u.get("type").getAsInt() : 0);
                // The reply value is 0 for ids in replyOffUserIds and 1 otherwise; the admin flag
                // comes from membership in adminIds.
                user.setPermissions(ChatPermissions.of(group.getAdminIds().contains(id), group.getReplyOffUserIds().contains(id) ? 0 : 1, 0));
                participants.add(user);
            }
            // The total is the number of rows kept after filtering, not the size of the group.
            return new ParticipantsResponseModel(participants, participants.size());
        }), data -> {
            // All participants come in this one reply, so any success is the last page.
            lastPage = true;
            getView().showParticipants(data, fresh);
        }, "API_CHAT_PARTICIPANTS");
    }

    public void updateGroupName(int conversationId, String name) {
        JsonObject update = new JsonObject();
        // Unlike createGroup, the name is sent here without being trimmed.
        update.addProperty("conversationName", name);
        run(getDataManager().updateConversation(token(), conversationId, update),
                reply -> getView().onGroupNameUpdated(reply.getData().getConversationName()), "API_CHAT_GROUP_NAME");
    }

    /** Removes the participant from the group. */
    public void deleteFaculty(int conversationId, int userId) {
        change(conversationId, group -> {
            List<Integer> participants = new ArrayList<>(group.getParticipantIds());
            // Integer.valueOf makes this remove by value. remove(int) would remove by index, so
            // userId 5 on [5, 9] would throw.
            participants.remove(Integer.valueOf(userId));
            JsonObject update = new JsonObject();
            update.add("participantIds", new Gson().toJsonTree(participants));
            return update;
        });
    }

    /** Lets the participant reply (1) or keeps them from it (0). */
    public void fetchUpdatedPermissions(int conversationId, int userId, int canReply) {
        change(conversationId, group -> {
            // The id is removed first and added back only when canReply is 0, so it is never
            // listed twice. Any other value allows replies. For example, [4] with userId 4 and
            // canReply 0 stays [4].
            List<Integer> replyOff = new ArrayList<>(group.getReplyOffUserIds());
            replyOff.remove(Integer.valueOf(userId));
            if (canReply == 0) replyOff.add(userId);
            JsonObject update = new JsonObject();
            update.add("replyOffUserIds", new Gson().toJsonTree(replyOff));
            return update;
        });
    }

    /**
     * The edit function runs on the conversation just fetched, so the lists sent are built from
     * the server's copy rather than from the rows on screen.
     */
    private void change(int conversationId, io.reactivex.functions.Function<Conversation, JsonObject> update) {
        run(getDataManager().getConversation(token(), conversationId)
                        .flatMap(reply -> getDataManager().updateConversation(token(), conversationId, update.apply(reply.getData()))),
                reply -> getView().reloadParticipants(), "API_CHAT_PARTICIPANT");
    }
}
