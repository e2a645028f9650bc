/*
 * Loads students page by page into the view and sends the tutor's changes to students and join
 * requests through the DataManager. The fields searchQuery, page, hasMore and loading hold the
 * paging state. The caller sets the query and calls resetPagination before a fresh list, each
 * successful load advances page, and isLoading and hasMore tell a scrolling list whether to ask
 * for the next page. Changes go through change, which shows loading and then calls onRetry so the
 * view reloads. Membership is edited by rewriting the id arrays on the student's record.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ItemResponse;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The students of a batch (by its code) or a course, active or inactive, in pages of 20 with a search; or the
 * students asking to join a batch. The tutor's answers to join requests and changes to a student's membership.
 * A student's batches are its record's batchIds, the batches it is inactive in its inactiveBatchIds.
 */
public class Presenter<V extends StudentsView> extends BasePresenter<V> {
    /**
     * Used both as the request's _limit and in the hasMore arithmetic, so the two always agree.
     */
    private static final int PAGE_SIZE = 20;
    private String searchQuery;
    private boolean loading;
    private boolean hasMore = true;
    /**
     * One-based, as sent in _page; incremented only after a successful load.
     */
    private int page = 1;

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchBatchStudents(String batchCode, String status) {
        if (!isViewAttached()) return;
        String token = getDataManager().getAccessToken();
        // Read on the calling thread before the request starts, so this request keeps the tab it
        // was made for.
        int active = getView().getIsActive();
        // The page is copied, so the number sent and the one used in the hasMore test are the
        // same.
        int pageNo = page;
        load(getDataManager().getBatchByCode(token, batchCode == null ? "" : batchCode).flatMap(found -> {
            int batchId = found.getData().get(0).getBatchId();
            // The REQUESTED status swaps the paged list for all of the batch's pending join
            // requests.
            return Analytics.StudentStatus.REQUESTED.getValue().equals(status) ? joinRequesters(token, batchId)
                    : page(token, "batches", batchId, active, pageNo);
        }));
    }

    public void fetchCourseStudents(int courseId, String status) {
        if (!isViewAttached()) return;
        load(page(getDataManager().getAccessToken(), "courses", courseId, getView().getIsActive(), page));
    }

    private Observable<StudentListModel.StudentList> page(String token, String collection, int id, int active, int pageNo) {
        Map<String, String> filters = new HashMap<>();
        filters.put("isStudentActive", String.valueOf(active));
        filters.put("_sort", "name");
        filters.put("_limit", String.valueOf(PAGE_SIZE));
        filters.put("_page", String.valueOf(pageNo));
        // A null query sends no _q, so the page is not filtered.
        if (searchQuery != null) filters.put("_q", searchQuery);
        return getDataManager().getStudentsPage(token, collection, id, filters).map(reply -> {
            ArrayList<StudentBaseModel> students = new ArrayList<>();
            for (JsonElement record : reply.getAsJsonArray("data")) students.add(toStudent(record.getAsJsonObject()));
            // Compares the rows seen so far with the total count: on page 3 with 20 rows and a
            // count of 57, 40 + 20 = 60 is not below 57, so there is no next page; with a count of
            // 61 there is.
            hasMore = (pageNo - 1) * PAGE_SIZE + students.size() < reply.get("count").getAsInt();
            return new StudentListModel.StudentList(students, reply.get("activeStudentsCount").getAsInt(), reply.get("inactiveStudentsCount").getAsInt());
        });
    }

    /** The students of the batch's pending join requests (all at once), those matching the search. */
    private Observable<StudentListModel.StudentList> joinRequesters(String token, int batchId) {
        // Lower-cased once so that the match below ignores case.
        String query = searchQuery == null ? null : searchQuery.toLowerCase();
        return getDataManager().getBatchRequests(token, batchId, "pending")
                .flatMapIterable(ListResponse::getData)
                .concatMap(request -> getDataManager().getStudent(token, request.get("studentId").getAsInt()))
                .map(found -> toStudent(found.getData()))
                .filter(student -> query == null || student.getName() != null && student.getName().toLowerCase().contains(query))
                .toList().toObservable()
                .map(students -> {
                    // All requests arrive at once, so there is never a next page.
                    hasMore = false;
                    // The whole list is counted as inactive and the active count is 0.
                    return new StudentListModel.StudentList(new ArrayList<>(students), 0, students.size());
                });
    }

    /** A students record as a row: its id is the student's, the row's user id its userId. */
    private static StudentBaseModel toStudent(JsonObject record) {
        StudentBaseModel student = new Gson().fromJson(record, StudentBaseModel.class);
        // The record's id overrides whatever Gson set as studentId. The userId, when present,
        // becomes the row id; without one the row id is 0.
        student.setStudentId(record.get("id").getAsInt());
        student.setId(record.has("userId") ? record.get("userId").getAsInt() : 0);
        return student;
    }

    private void load(Observable<StudentListModel.StudentList> students) {
        // Stays true until one of the two branches below clears it.
        loading = true;
        getView().showSwipeRefresh();
        getCompositeDisposable().add(students.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(list -> {
            loading = false;
            // The page advances before the view check, whether or not the view is still attached.
            page++;
            if (!isViewAttached()) return;
            getView().hideSwipeRefresh();
            getView().onStudentsLoaded(list);
        }, e -> {
            // A failed load leaves page unchanged, so the next fetch asks for the same page again.
            loading = false;
            if (!isViewAttached()) return;
            getView().hideSwipeRefresh();
            handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCH_STUDENTS");
        }));
    }

    /**
     * Accepts or declines the batch's pending join request of the student, or every pending one (all): the request
     * keeps the answer, and an accepted student joins the batch.
     */
    public void updateJoinRequest(String batchCode, int studentId, boolean accept, boolean all) {
        String token = getDataManager().getAccessToken();
        // The batch code is turned into its id, which the pending-request lookup and the
        // membership change both need.
        Observable<?> answered = getDataManager().getBatchByCode(token, batchCode == null ? "" : batchCode).flatMap(found -> {
            int batchId = found.getData().get(0).getBatchId();
            return getDataManager().getBatchRequests(token, batchId, "pending")
                    .flatMapIterable(ListResponse::getData)
                    .filter(request -> all || request.get("studentId").getAsInt() == studentId)
                    .concatMap(request -> {
                        JsonObject status = new JsonObject();
                        status.addProperty("status", accept ? "accepted" : "declined");
                        Observable<ItemResponse<JsonObject>> update = getDataManager().updateBatchRequest(token, request.get("id").getAsInt(), status);
                        // An accept first stores the answer and only then adds the batch to the
                        // student's batchIds; a decline only stores the answer.
                        return accept ? update.flatMap(r -> changeStudent(token, request.get("studentId").getAsInt(), "batchIds", batchId, true)) : update;
                    })
                    .toList().toObservable();
        });
        // The callback receives whether the answer was an accept and whether a search was running.
        change(answered, () -> getView().onContactsAdded(accept, searchQuery != null), "API_JOIN_REQUEST");
    }

    /** The student leaves the batch. */
    public void removeStudent(int batchId, int studentId) {
        String token = getDataManager().getAccessToken();
        // The batch is dropped from batchIds first and then from inactiveBatchIds. Each step reads
        // and rewrites the student, and the second runs only if the first succeeded.
        change(changeStudent(token, studentId, "batchIds", batchId, false)
                .flatMap(r -> changeStudent(token, studentId, "inactiveBatchIds", batchId, false)), null, "API_REMOVE_STUDENT");
    }

    public void setStudentActive(int batchId, int studentId, boolean active) {
        // Making a student inactive adds the batch to inactiveBatchIds; making it active takes the
        // batch out.
        change(changeStudent(getDataManager().getAccessToken(), studentId, "inactiveBatchIds", batchId, !active), null, "API_STUDENT_STATUS");
    }

    /** Adds the batch to (or takes it out of) the id list of the student's record under that field. */
    private Observable<ItemResponse<JsonObject>> changeStudent(String token, int studentId, String field, int batchId, boolean add) {
        return getDataManager().getStudent(token, studentId).flatMap(found -> {
            JsonArray ids = new JsonArray();
            JsonElement old = found.getData().get(field);
            // Every copy of the batch id is dropped and the other ids are kept, so an add leaves
            // exactly one and a remove leaves none. A missing or non-array field starts empty.
            if (old != null && old.isJsonArray()) for (JsonElement id : old.getAsJsonArray()) if (id.getAsInt() != batchId) ids.add(id);
            if (add) ids.add(batchId);
            JsonObject body = new JsonObject();
            // The body carries only this field.
            body.add(field, ids);
            return getDataManager().updateStudent(token, studentId, body);
        });
    }

    private void change(Observable<?> call, Runnable then, String apiName) {
        if (!isViewAttached()) return;
        getView().showLoading();
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(done -> {
            if (!isViewAttached()) return;
            getView().hideLoading();
            // then runs before onRetry, so the view gets the join-request result before it
            // reloads.
            if (then != null) then.run();
            getView().onRetry();
        }, e -> {
            if (!isViewAttached()) return;
            getView().hideLoading();
            handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
        }));
    }

    public boolean isBatchOwner(int ownerId) {
        // True only for a tutor whose own id is the owner id.
        return isTutor() && ownerId == getDataManager().getTutorId();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    public boolean isHelpVideoEnabled() {
        return isTutor();
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void resetPagination() {
        // Leaves searchQuery and loading as they are.
        page = 1;
        hasMore = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
