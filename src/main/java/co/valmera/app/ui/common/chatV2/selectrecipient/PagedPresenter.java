/*
 * Loads the choices for the recipient picker's filters, and the recipients themselves, for a new
 * chat or a group. fetchFilters pages through batches or courses, or fetches the first page of
 * both together with fixed user types. fetchRecipients gathers users, the user's conversations,
 * students of the chosen batches and courses, the group's members and, for a student's group,
 * classmates, then filters them in one pass. Every call goes through run, which tracks loading,
 * and addParticipants merges picked users into a group's current participants.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.filters.FiltersData;
import co.valmera.app.data.model.chatV2.filters.UserType;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The people one may chat with, narrowed by filters (user types, batches, courses), and the filters'
 * choices, a page at a time. A tutor may chat with everyone of the institute; a student, parent or
 * guest only with tutors, and a student's group (a study group) also takes the student's classmates.
 */
public class PagedPresenter<V extends FiltersView> extends BasePresenter<V> {
    /**
     * Page size of the batch and course lists.
     */
    static final int PAGE = 20;

    private boolean loading;
    /**
     * Whether more batches or courses remain to page; fetchRecipients sets it false, because
     * recipients come in one response.
     */
    private boolean more = true;
    /**
     * Offset into the batch or course list being paged; after every filter is loaded it holds the
     * size of the longer first page.
     */
    private int filtersLoaded;
    /**
     * Set for a group's picker; a student's picker then also offers classmates.
     */
    private boolean groupPicker;

    @Inject
    public PagedPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private String token() {
        return getDataManager().getAccessToken();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean canLoadMore() {
        return more;
    }

    /** The picker is for a group's participants. */
    public void setGroupPicker(boolean groupPicker) {
        this.groupPicker = groupPicker;
    }

    /** Only tutors narrow recipients by filters. */
    public boolean canShowFilters() {
        return isTutor();
    }

    /** A tutor's group needs three participants (the tutor and two more). */
    public boolean isMinParticipantsRequired() {
        return isTutor();
    }

    /**
     * Unlike the chat presenter, loading is set here for every call and cleared on either outcome,
     * even after the view detached; results and errors reach only an attached view.
     */
    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> then, String apiName) {
        loading = true;
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    loading = false;
                    if (isViewAttached()) then.accept(result);
                }, e -> {
                    loading = false;
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
                }));
    }

    /**
     * Each record becomes a choice made of its "id" and "name", with "" when the name is missing.
     */
    private static ArrayList<UserType> choices(ListResponse<JsonObject> records) {
        ArrayList<UserType> choices = new ArrayList<>();
        for (JsonObject r : records.getData())
            choices.add(new UserType(r.get("id").getAsInt(), r.has("name") ? r.get("name").getAsString() : ""));
        return choices;
    }

    /**
     * Type null: every filter (user types, the tutor's batches, the courses), first pages. Type "1": a
     * page of the tutor's batches, else of the courses, matching the query.
     */
    public void fetchFilters(boolean refresh, String type, String query) {
        if (refresh) {
            filtersLoaded = 0;
            more = true;
        }
        Map<String, String> page = new HashMap<>();
        page.put("_limit", String.valueOf(PAGE));
        // A load of every filter always asks for the first page; a single list continues from
        // filtersLoaded.
        page.put("_offset", String.valueOf(type == null ? 0 : filtersLoaded));
        page.put("_sort", "name");
        if (query != null && !query.isEmpty()) page.put("_q", query);
        // Batches get the same paging plus the tutor's id, so only that tutor's batches come back;
        // courses are not narrowed by tutor.
        Map<String, String> batches = new HashMap<>(page);
        batches.put("tutorId", String.valueOf(getDataManager().getTutorId()));
        // A list that was not asked for resolves at once to an empty response, so zip still has
        // both sources and emits once.
        Observable<ListResponse<JsonObject>> none = Observable.just(new ListResponse<>());
        boolean all = type == null;
        // type.equals is reached only when type is not null, because of the short-circuit. "1"
        // selects batches alone, and any other type selects courses alone.
        run(Observable.zip(all || type.equals("1") ? getDataManager().getRecords(token(), "batches", batches) : none,
                all || !type.equals("1") ? getDataManager().getRecords(token(), "courses", page) : none,
                (batchPage, coursePage) -> {
                    FiltersData filters = new FiltersData();
                    if (all) {
                        // Fixed choices, sent only with every filter; their ids 1 to 3 are the
                        // user types fetchRecipients accepts.
                        filters.getData().getUserType().getUserTypeList().add(new UserType(1, "Students"));
                        filters.getData().getUserType().getUserTypeList().add(new UserType(2, "Parents"));
                        filters.getData().getUserType().getUserTypeList().add(new UserType(3, "Tutors"));
                    }
                    filters.getData().getBatchData().getBatchesList().addAll(choices(batchPage));
                    filters.getData().getCourseData().getCoursesList().addAll(choices(coursePage));
                    // Paging one list: with 45 matching courses, pages of 20, 20 and 5 move
                    // filtersLoaded to 20, 40 and 45, and more turns false on the third.
                    if (!all) {
                        ListResponse<JsonObject> shown = type.equals("1") ? batchPage : coursePage;
                        filtersLoaded += shown.getData().size();
                        more = filtersLoaded < shown.getCount();
                    } else {
                        // After every filter is loaded, the offset is the larger first page: 20
                        // batches and 8 courses give 20, and more keeps its value.
                        filtersLoaded = Math.max(batchPage.getData().size(), coursePage.getData().size());
                    }
                    return filters;
                }), filters -> getView().onFiltersLoaded(refresh, filters), "API_CHAT_FILTERS");
    }

    public void fetchRecipients(int conversationId, boolean refresh, String query, HashSet<Integer> batchIds, HashSet<Integer> courseIds,
                                HashSet<Integer> appDownloadIds, HashSet<Integer> userTypeIds) {
        fetchRecipients(conversationId, refresh, query, batchIds, courseIds, appDownloadIds, userTypeIds, false);
    }

    /**
     * The recipients matching the query and the filters (a user of one of the types, a student of one
     * of the batches or courses), each with the one-to-one conversation the user already has with them;
     * for a group (conversationId) its participants are left out. They come as one page.
     */
    public void fetchRecipients(int conversationId, boolean refresh, String query, HashSet<Integer> batchIds, HashSet<Integer> courseIds,
                                HashSet<Integer> appDownloadIds, HashSet<Integer> userTypeIds, boolean deleteParticipants) {
        // Only a refresh loads; all recipients come in one response, so there is no next page to
        // fetch.
        if (!refresh) return;
        int me = getDataManager().getCurrentUserId();
        Map<String, String> mine = new HashMap<>();
        mine.put("participantIds", String.valueOf(me));
        Observable<Set<Integer>> inBatches = studentsOf("batches", batchIds);
        Observable<Set<Integer>> inCourses = studentsOf("courses", courseIds);
        // -1 means no group, so no member is left out.
        Observable<List<Integer>> members = conversationId == -1 ? Observable.just(new ArrayList<>())
                : getDataManager().getConversation(token(), conversationId).map(c -> c.getData().getParticipantIds());
        // zip waits for all six sources and fails as a whole if any of them fails. An empty query
        // asks for every user.
        run(Observable.zip(getDataManager().getUsers(token(), query == null || query.isEmpty() ? null : query),
                getDataManager().getConversations(token(), mine), inBatches, inCourses, members, classmates(),
                (users, conversations, batchUsers, courseUsers, participants, classmates) -> {
                    // Maps the other participant of each one-to-one conversation (type 1) to that
                    // conversation's id; if the user has two such conversations with one person,
                    // the later one wins.
                    Map<Integer, Integer> chats = new HashMap<>();
                    for (Conversation c : conversations.getData())
                        if (c.getConversationType() == 1) for (Integer id : c.getParticipantIds()) if (id != me) chats.put(id, c.getConversationId());
                    ArrayList<ChatUser> recipients = new ArrayList<>();
                    for (JsonObject u : users.getData()) {
                        int id = u.get("id").getAsInt(), type = u.has("type") ? u.get("type").getAsInt() : 0;
                        // Drops the current user, types outside 1 to 3, and members of the group.
                        // A user who is not a tutor sees only tutors (type 3) and classmates;
                        // because classmates is empty outside a student's group picker, a parent
                        // sees only tutors.
                        if (id == me || type < 1 || type > 3 || !isTutor() && type != 3 && !classmates.contains(id) || participants.contains(id)) continue;
                        // An empty filter set does not narrow anything, and all non-empty sets
                        // must match: batch {4} with course {9} keeps only users who are students
                        // of both.
                        if (!userTypeIds.isEmpty() && !userTypeIds.contains(type)) continue;
                        if (!batchIds.isEmpty() && !batchUsers.contains(id)) continue;
                        if (!courseIds.isEmpty() && !courseUsers.contains(id)) continue;
                        // Gson fills the other fields from the record; id and type are set from
                        // the values read above.
                        ChatUser user = new Gson().fromJson(u, ChatUser.class);
                        user.setUserId(id);
                        user.setUserType(type);
                        Integer chat = chats.get(id);
                        // -1 when the user has no one-to-one conversation with this recipient yet.
                        user.setConversationId(chat == null ? -1 : chat);
                        recipients.add(user);
                    }
                    return recipients;
                }), recipients -> {
            more = false;
            // Shown as a first page that replaces the list, with its size as the total and -1 as
            // the maximum.
            getView().showRecipients(false, recipients, recipients.size(), -1, deleteParticipants);
        }, "API_CHAT_RECIPIENTS");
    }

    /** For a student's group: the users of the students of the batches the student is in (else none). */
    private Observable<Set<Integer>> classmates() {
        // Only a student's group picker looks up classmates; otherwise the set is empty and
        // nothing is fetched.
        if (!groupPicker || !isStudent()) return Observable.just(new HashSet<>());
        Map<String, String> own = new HashMap<>();
        own.put("userId", String.valueOf(getDataManager().getCurrentUserId()));
        // The current user's student records give the batches they are in; a record whose batchIds
        // is missing or not an array adds none. The result includes the student, whom
        // fetchRecipients drops.
        return getDataManager().getRecords(token(), "students", own).flatMap(found -> {
            Set<Integer> batches = new HashSet<>();
            for (JsonObject s : found.getData())
                if (s.get("batchIds") != null && s.get("batchIds").isJsonArray()) for (JsonElement id : s.getAsJsonArray("batchIds")) batches.add(id.getAsInt());
            return studentsOf("batches", batches);
        });
    }

    /** The user ids of the students of the batches (or courses); none asked: an empty set. */
    private Observable<Set<Integer>> studentsOf(String collection, Set<Integer> ids) {
        // The ids are copied and queried one at a time in order, and reduce merges every student's
        // userId into one set, skipping entries without a primitive userId. Batches {4, 7} whose
        // students are users {11, 12} and {12, 13} give {11, 12, 13}.
        if (ids.isEmpty()) return Observable.just(new HashSet<>());
        return Observable.fromIterable(new ArrayList<>(ids)).concatMap(id -> getDataManager().getStudentsOf(token(), collection, id))
                .reduce(new HashSet<Integer>(), (set, students) -> {
                    for (JsonObject s : students.getData()) {
                        JsonElement user = s.get("userId");
                        if (user != null && user.isJsonPrimitive()) set.add(user.getAsInt());
                    }
                    return set;
                }).map(set -> (Set<Integer>) set).toObservable();
    }

    /** Adds the users to the group; the picker closes once they are in. */
    public void addParticipants(int conversationId, HashMap<Integer, ChatUser> users, int notify) {
        // The group is fetched first, so the picked users are merged into its current participants
        // on the server. Users already in the group are not added twice, and a null map sends the
        // list unchanged.
        run(getDataManager().getConversation(token(), conversationId).flatMap(reply -> {
            List<Integer> participants = new ArrayList<>(reply.getData().getParticipantIds());
            if (users != null) for (Integer id : users.keySet()) if (!participants.contains(id)) participants.add(id);
            JsonObject update = new JsonObject();
            update.add("participantIds", new Gson().toJsonTree(participants));
            return getDataManager().updateConversation(token(), conversationId, update);
        }), reply -> getView().finishWithResult(), "API_CHAT_ADD_PARTICIPANTS");
    }
}
