/*
 * Feeds the tutor's homework detail screen. fetchHomework loads the homework and its submissions
 * together and fills in the summary and the filters. fetchStudents pages through the submissions
 * using the shared Paging state, which isLoading and hasMore expose to the screen.
 * deleteAssignment removes the homework. Every failure goes through failed, which also informs the
 * Paging state.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel;
import co.valmera.app.data.model.homework.StatusFilterModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.Paging;
import co.valmera.app.ui.screens.batch.homework.HomeworkPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One homework for its tutor: the homework with how many have submitted (approving is open while some submissions
 * wait), its submissions by pages of 20 (searched by name, filtered by status), and deleting it.
 */
public class PresenterWrapper<V extends HomeworkDetailView> extends BasePresenter<V> {
    private static final int PAGE_SIZE = 20;

    /**
     * A single paging state per presenter, shared by every fetchStudents call whatever search or
     * filter it uses.
     */
    private final Paging pages = new Paging();

    @Inject
    public PresenterWrapper(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoading() {
        return pages.isLoading();
    }

    public boolean hasMore() {
        return pages.hasMore();
    }

    public void fetchHomework(int homeworkId, String batchCode) {
        String token = getDataManager().getAccessToken();
        // zip emits only when both requests succeed; an error from either one goes to failed and
        // nothing is shown.
        getCompositeDisposable().add(Observable.zip(getDataManager().getHomework(token, homeworkId),
                        getDataManager().getHomeworkSubmissions(token, homeworkId, null, null, null, null, null, null), (found, submissions) -> {
                            int sent = 0, waiting = 0;
                            for (co.valmera.app.data.model.homework.AssignmentStudentInfoModel s : submissions.getData()) {
                                if (HomeworkPresenter.isSent(s.getStatus())) sent++;
                                // Statuses are compared ignoring case. A submission counts as
                                // waiting only when its status is "submitted", and as sent when
                                // HomeworkPresenter.isSent says so.
                                if ("submitted".equalsIgnoreCase(s.getStatus())) waiting++;
                            }
                            // Example: 3 sent out of a count of 10 gives submissionsText(3, 10).
                            found.getData().setStatus(HomeworkPresenter.submissionsText(sent, submissions.getCount()));
                            // 1 while any submission is waiting, else 0; for example, two
                            // submitted and the rest approved gives 1.
                            found.getData().setApproveAssignment(waiting > 0 ? 1 : 0);
                            // "All" has a null key, which fetchStudents passes on as no status
                            // filter.
                            found.getData().setFilters(new ArrayList<>(Arrays.asList(new StatusFilterModel("All", null),
                                    new StatusFilterModel("Pending", "pending"), new StatusFilterModel("Submitted", "submitted"),
                                    new StatusFilterModel("Approved", "approved"), new StatusFilterModel("Rejected", "rejected"))));
                            return found.getData();
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(detail -> {
                    if (isViewAttached()) getView().showAssignmentDetail(detail);
                }, this::failed));
    }

    public void fetchStudents(boolean clear, int homeworkId, String query, String filterKey) {
        // clear is passed to Paging, which returns the page number sent below; the same number is
        // handed back to done.
        int next = pages.start(clear);
        getCompositeDisposable().add(getDataManager().getHomeworkSubmissions(getDataManager().getAccessToken(), homeworkId, null, null, filterKey, query, next, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    // done receives the page, the number of rows it held and the server's total,
                    // and hasMore is answered from these.
                    pages.done(next, list.getData().size(), list.getCount());
                    if (isViewAttached()) getView().showStudents(clear, new AssignmentStudentDetailsModel(list.getData(), list.getCount()));
                }, this::failed));
    }

    public void deleteAssignment(int homeworkId) {
        getCompositeDisposable().add(getDataManager().deleteHomework(getDataManager().getAccessToken(), homeworkId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(deleted -> {
                    if (isViewAttached()) getView().onAssignmentDeleted();
                }, e -> {
                    // A detached view gets no error handling at all, not even the call to failed.
                    if (!isViewAttached()) return;
                    failed(e);
                    getView().onDeleteFailed();
                }));
    }

    private void failed(Throwable e) {
        pages.failed();
        if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_HOMEWORK_DETAIL");
    }
}
