/*
 * Loads the student pickers' pages and approves submissions in bulk. Both loaders take a value
 * from the shared Paging before the request, and on success report it back with the page size and
 * the total count. failed also tells Paging about any error, including one from an approval.
 * Results go to the view only while it is attached.
 */
package co.valmera.app.ui.tutor.batch.homework.selectstudent;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel;
import co.valmera.app.data.model.homework.AssignmentStudentInfoModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.Paging;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Picking students: a batch's students (by its code) for a homework's recipients, or a homework's submitted answers
 * to approve at once. Both by pages of 20, by name, optionally searched.
 */
public class StudentSelectionPresenter<V extends StudentSelectionView> extends BasePresenter<V> {
    /**
     * Rows per request, for both lists.
     */
    private static final int PAGE_SIZE = 20;

    private final Paging pages = new Paging();

    @Inject
    public StudentSelectionPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoading() {
        return pages.isLoading();
    }

    public boolean hasMorePages() {
        return pages.hasMore();
    }

    /**
     * A null or blank query means no filter. Otherwise it is trimmed, so " ann " is sent as "ann".
     */
    private static String search(String query) {
        return query == null || query.trim().isEmpty() ? null : query.trim();
    }

    public void loadStudents(String batchCode, boolean fresh, String query) {
        int next = pages.start(fresh);
        String token = getDataManager().getAccessToken();
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode)
                .flatMap(found -> getDataManager().getBatchStudentsPage(token, found.getData().get(0).getBatchId(), search(query), PAGE_SIZE, next))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    pages.done(next, list.getData().size(), list.getCount());
                    // Paging is updated even when the view has gone.
                    if (isViewAttached()) getView().onStudentsLoaded(fresh, list.getData());
                }, this::failed));
    }

    /** The homework's submissions waiting for approval (status submitted). */
    public void loadStudentDetails(int homeworkId, boolean fresh, String query) {
        int next = pages.start(fresh);
        getCompositeDisposable().add(getDataManager().getHomeworkSubmissions(getDataManager().getAccessToken(), homeworkId, null, null, "submitted", search(query), next, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    pages.done(next, list.getData().size(), list.getCount());
                    if (isViewAttached()) getView().onStudentDetailsLoaded(fresh, new AssignmentStudentDetailsModel(list.getData(), list.getCount()));
                }, this::failed));
    }

    /** Approves the picked submissions (all submitted ones but the unselected, or the selected), with an SMS if asked. */
    public void approveStudents(int homeworkId, ArrayList<Integer> selectedIds, ArrayList<Integer> unselectedIds, boolean isAllSelected, int sendSms) {
        String token = getDataManager().getAccessToken();
        JsonObject body = new JsonObject();
        body.addProperty("status", "approved");
        // Only a value of 1 turns the SMS on.
        body.addProperty("sendSMS", sendSms == 1);
        // In all-selected mode, the ids come from a fresh fetch of submitted submissions with no
        // search or paging arguments, minus the unselected ones, so rows that were never loaded
        // are approved too. Submissions 4, 5 and 6 with 5 unselected approve 4 and 6.
        Observable<Integer> ids = isAllSelected
                ? getDataManager().getHomeworkSubmissions(token, homeworkId, null, null, "submitted", null, null, null)
                .flatMapIterable(list -> list.getData()).map(AssignmentStudentInfoModel::getId).filter(id -> !unselectedIds.contains(id))
                : Observable.fromIterable(selectedIds);
        // concatMap sends the updates one after another, in order, and toList waits for all of
        // them. onBulkApproved therefore comes once at the end, while the first failure stops the
        // rest and leaves the earlier ones approved.
        getCompositeDisposable().add(ids.concatMap(id -> getDataManager().updateHomeworkSubmission(token, id, body)).toList()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(done -> {
                    if (isViewAttached()) getView().onBulkApproved();
                }, this::failed));
    }

    private void failed(Throwable e) {
        pages.failed();
        // Errors that are not a RetrofitException reach handleApiError as null.
        if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_HOMEWORK_STUDENTS");
    }
}
