/*
 * Loads the chats tab's three lists: the main conversations, the un-replied ones and the
 * disappearing groups. Each list keeps its own offset, loading flag and has-more flag, and each is
 * sorted by lastMessageAt, newest first, in pages of PAGE. Every request goes through run, which
 * delivers results only to an attached view on the UI thread. The main list is zipped with the
 * study-group count and the chat options, so nothing is shown unless all three succeed.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The chats tab's lists, newest message first, a page at a time: the user's conversations (or, for
 * the student-groups list, the study groups: all of them for a tutor, the user's own for a student),
 * those whose last message is someone else's (un-replied), and the disappearing groups. The new-chat
 * sheet offers the "chat_options" of the user's type.
 */
public class ChatsPresenter<V extends ChatsView> extends BasePresenter<V> {
    /**
     * Sent as _limit; offsets advance by the number of rows each reply actually returned, not by
     * this value.
     */
    static final int PAGE = 20;
    /** The source of study groups, the conversations the student-groups list shows. */
    static final int STUDY_GROUP = 8;

    /**
     * 1 is the user's own list and 2 is the student-groups list; while it is 2, the un-replied and
     * disappearing fetches do nothing.
     */
    private int conversationType = 1;
    /**
     * Each flag is set when its fetch starts, but run clears it only on failure; after a success
     * it stays true until the caller resets it through the setter.
     */
    private boolean conversationsLoading, unRepliedLoading, disappearingGroupsLoading;
    /**
     * These start as true so a first fetch is allowed; each reply then sets them by comparing its
     * list's offset with the server's count.
     */
    private boolean moreConversations = true, moreUnReplied = true, moreDisappearingGroups = true;
    /**
     * The next-page offsets, summed from the sizes of the replies so far and reset to zero on a
     * refresh.
     */
    private int conversationsLoaded, unRepliedLoaded, disappearingGroupsLoaded;

    @Inject
    public ChatsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private String token() {
        return getDataManager().getAccessToken();
    }

    private int me() {
        return getDataManager().getCurrentUserId();
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    /** Chat is for those logged in, guests aside. */
    public boolean isChatEnabled() {
        // A null token means no one is logged in, and a guest is refused even when a token exists.
        return getDataManager().getAccessToken() != null && !isGuest();
    }

    public UserBaseModel getLoggedInUser() {
        return getUserModel();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    public boolean isConversationsLoading() {
        return conversationsLoading;
    }

    public void setConversationsLoading(boolean loading) {
        conversationsLoading = loading;
    }

    public boolean isUnRepliedLoading() {
        return unRepliedLoading;
    }

    public void setUnRepliedLoading(boolean loading) {
        unRepliedLoading = loading;
    }

    public boolean isDisappearingGroupsLoading() {
        return disappearingGroupsLoading;
    }

    public void setDisappearingGroupsLoading(boolean loading) {
        disappearingGroupsLoading = loading;
    }

    public boolean hasMoreConversations() {
        return moreConversations;
    }

    public boolean hasMoreUnReplied() {
        return moreUnReplied;
    }

    public boolean hasMoreDisappearingGroups() {
        return moreDisappearingGroups;
    }

    /**
     * For example, an offset of 40 asks for the 20 rows after the first 40, newest message first.
     * A fresh map is returned each time, so callers can add their own filters.
     */
    private Map<String, String> page(int offset) {
        Map<String, String> filters = new HashMap<>();
        filters.put("_sort", "lastMessageAt");
        filters.put("_order", "desc");
        filters.put("_limit", String.valueOf(PAGE));
        filters.put("_offset", String.valueOf(offset));
        return filters;
    }

    /**
     * Each conversation is passed through forUser with the current user id before the view sees
     * it, and the reply's order is kept.
     */
    private ArrayList<Conversation> shown(ListResponse<Conversation> page) {
        ArrayList<Conversation> conversations = new ArrayList<>();
        for (Conversation c : page.getData()) conversations.add(c.forUser(me()));
        return conversations;
    }

    /**
     * Results reach then only while the view is attached. On an error, failed runs first, even
     * without a view, so the loading flag is reset. An attached view then stops refreshing, and
     * the error goes to handleApiError, cast to RetrofitException only when it is one.
     */
    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> then, Runnable failed, String apiName) {
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    if (isViewAttached()) then.accept(result);
                }, e -> {
                    failed.run();
                    if (isViewAttached()) {
                        getView().hideRefreshing();
                        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
                    }
                }));
    }

    /**
     * A page of the main list matching the query (the first on a refresh), with the new-chat sheet's
     * options, and for a tutor's own list the link to the student groups when there are any.
     */
    public void fetchConversations(boolean refresh, String query) {
        if (refresh) conversationsLoaded = 0;
        conversationsLoading = true;
        getView().showRefreshing();
        Map<String, String> filters = page(conversationsLoaded);
        if (conversationType == 2) filters.put("conversationSource", String.valueOf(STUDY_GROUP));
        // Only a tutor's student-groups list leaves out the participant filter and so covers every
        // study group; every other case is limited to the user's own conversations.
        if (conversationType != 2 || !isTutor()) filters.put("participantIds", String.valueOf(me()));
        if (query != null && !query.isEmpty()) filters.put("_q", query);
        Map<String, String> groups = new HashMap<>();
        groups.put("conversationSource", String.valueOf(STUDY_GROUP));
        groups.put("_limit", "0");
        // _limit 0 asks only for the count. Just a tutor's own list needs it; any other case zips
        // a constant zero, which keeps the zip's shape and leaves out the link.
        Observable<Integer> studyGroups = conversationType == 1 && isTutor()
                ? getDataManager().getConversations(token(), groups).map(ListResponse::getCount) : Observable.just(0);
        run(Observable.zip(getDataManager().getConversations(token(), filters), studyGroups,
                getDataManager().getChatOptions(token(), getDataManager().getUserType()), (list, groupCount, options) -> {
                    // Offset and has-more are updated inside the zip function, before the view's
                    // attachment is checked. For example, an offset of 40 plus a 5-row reply with
                    // a count of 45 gives 45 loaded and no more pages.
                    conversationsLoaded += list.getData().size();
                    moreConversations = conversationsLoaded < list.getCount();
                    ConversationModelV2.StudentGroups link = null;
                    // For example, a count of 3 gives a link titled "Student groups (3)" that
                    // opens SCREEN_STUDENT_GROUPS, while a count of 0 leaves the link null.
                    if (groupCount > 0) {
                        DeeplinkModel deeplink = new DeeplinkModel();
                        deeplink.setScreen("SCREEN_STUDENT_GROUPS");
                        link = new ConversationModelV2.StudentGroups("Student groups (" + groupCount + ")", deeplink);
                    }
                    return new Object[]{new ConversationModelV2.ConversationResponse(shown(list), link), options.getData()};
                }), result -> {
            getView().hideRefreshing();
            // This unchecked cast relies on index 1 holding options.getData() as built in the zip
            // function; index 0 holds the response.
            @SuppressWarnings("unchecked") ArrayList<BottomSheetOption> options = (ArrayList<BottomSheetOption>) result[1];
            getView().updateBottomSheetOptions(options);
            getView().onConversationsLoaded(refresh, (ConversationModelV2.ConversationResponse) result[0],
                    conversationType == 2 ? "Student groups" : "Messages");
        }, () -> conversationsLoading = false, "API_CHATS");
    }

    /** Conversations whose last message someone else sent and the user has not answered. */
    public void fetchUnRepliedConversations(boolean refresh) {
        // The student-groups list has no un-replied section, so the method returns without
        // touching the flags or the offset.
        if (conversationType == 2) return;
        if (refresh) unRepliedLoaded = 0;
        unRepliedLoading = true;
        Map<String, String> filters = page(unRepliedLoaded);
        filters.put("participantIds", String.valueOf(me()));
        run(getDataManager().getConversations(token(), filters), list -> {
            unRepliedLoaded += list.getData().size();
            moreUnReplied = unRepliedLoaded < list.getCount();
            ArrayList<Conversation> unReplied = new ArrayList<>();
            // The filtering happens here on the device, so a page may give fewer than PAGE items,
            // or none, while the offset still advances by the full reply. For example, if 20 rows
            // are fetched and the user wrote the last message in 15, 5 are shown. Rows with no
            // last message are left out.
            for (Conversation c : shown(list))
                if (c.getLastMessageDetails() != null && c.getLastMessageDetails().getLastMessageCreatedBy() != me()) unReplied.add(c);
            getView().onUnRepliedConversationsLoaded(refresh, unReplied, "Waiting for your reply");
        }, () -> unRepliedLoading = false, "API_CHATS_UNREPLIED");
    }

    /** The user's groups that disappear after a time. */
    public void fetchDisappearingGroups(boolean refresh) {
        if (conversationType == 2) return;
        if (refresh) disappearingGroupsLoaded = 0;
        disappearingGroupsLoading = true;
        Map<String, String> filters = page(disappearingGroupsLoaded);
        filters.put("participantIds", String.valueOf(me()));
        // Setting isDisappearing to 1 limits the server's result to disappearing groups.
        filters.put("isDisappearing", "1");
        run(getDataManager().getConversations(token(), filters), list -> {
            disappearingGroupsLoaded += list.getData().size();
            moreDisappearingGroups = disappearingGroupsLoaded < list.getCount();
            getView().onDisappearingGroupsLoaded(refresh, shown(list), "Disappearing groups");
        }, () -> disappearingGroupsLoading = false, "API_CHATS_DISAPPEARING");
    }

    /** Reloads one conversation of the list (after the chat window changed it). */
    public void updateConversation(int conversationId) {
        // No offset or loading flag is involved, and the empty failure action leaves the error to
        // run's reporting. The reloaded conversation goes through forUser like the rows of the
        // list.
        run(getDataManager().getConversation(token(), conversationId), reply -> getView().onConversationUpdated(reply.getData().forUser(me())),
                () -> {
                }, "API_CHAT_CONVERSATION");
    }
}
