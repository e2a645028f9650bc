package co.valmera.app.ui.tutor.tests.stats;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A test's results: a batch test's stats with its students' marks in pages of {@link #PAGE_SIZE} (tutors), a student's
 * result (the "test_results" record of the test and the student: a parent's selected child), the test's link to
 * attempt it again, and the test's times as the stats screens show them.
 */
public class BatchStatsPresenter<V extends BatchStatsView> extends BasePresenter<V> {
    public static final int PAGE_SIZE = 20;
    private int page;
    private boolean loading;
    private boolean hasMore;

    @Inject
    public BatchStatsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The first page again (refresh) or the next one; the view gets the stats with that page of students. */
    public void fetchStudents(boolean refresh, int batchTestId) {
        int next = refresh ? 1 : page + 1;
        loading = true;
        getCompositeDisposable().add(getDataManager().getBatchTestStats(getDataManager().getAccessToken(), batchTestId, PAGE_SIZE, next)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    loading = false;
                    page = next;
                    hasMore = next * PAGE_SIZE < response.getData().getTotalStudents();
                    if (isViewAttached()) getView().onStudentsLoaded(response.getData(), refresh);
                }, e -> {
                    loading = false;
                    if (isViewAttached()) getView().showFetchError();
                }));
    }

    /** Saves the marks of these students (null: absent) and their sections; the view then refreshes the stats. */
    public void updateMarks(List<StudentMarks> students) {
        String token = getDataManager().getAccessToken();
        getCompositeDisposable().add(Observable.fromIterable(students)
                .concatMap(student -> {
                    JsonObject body = new JsonObject();
                    body.addProperty("marks", student.getMarks());
                    body.addProperty("isPresent", student.getIsPresent());
                    body.add("sectionsList", new Gson().toJsonTree(student.getSectionsList()));
                    return getDataManager().updateTestMarks(token, student.getId(), body);
                })
                .toList()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(saved -> {
                    if (isViewAttached()) getView().onStatsRefreshed();
                }, e -> {
                    if (isViewAttached()) getView().showFetchError();
                }));
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreStudents() {
        return hasMore;
    }

    private int studentId() {
        return isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
    }

    public void fetchTestStats(int batchTestId, String batchCode) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getTestResults(getDataManager().getAccessToken(), batchTestId, batchCode, studentId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onLoadingFinished();
                    if (list.getData().isEmpty()) getView().onDataEmpty();
                    else getView().renderStats(list.getData().get(0));
                }, this::onError));
    }

    /** How the test opens (its link and kind, from the test record). */
    public void fetchTestLink(TestBaseModel test) {
        getCompositeDisposable().add(getDataManager().getTest(getDataManager().getAccessToken(), test.getBatchTestId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(found -> {
                    if (!isViewAttached()) return;
                    getView().openTestLink(TestLinkModel.TestLink.of(found.getData()), test);
                }, this::onError));
    }

    /** Only students give tests (as the tests tab tells others), so a parent viewing the result cannot reattempt. */
    public boolean isReattemptBlocked() {
        return !isStudent();
    }

    public String formatDateTime(String time) {
        return DateUtils.serverDateTime(time);
    }

    public String formatTime(String time) {
        return DateUtils.serverTime(time);
    }

    private void onError(Throwable e) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        getView().onLoadingFinished();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TEST_STATS");
    }
}
