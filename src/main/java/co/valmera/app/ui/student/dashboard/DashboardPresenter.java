/*
 * Loads the reports screen by zipping the student's batches with their test results into one
 * dashboard, and loads a batch's results on demand. lastFetch is set when a dashboard fetch starts
 * and drives the refresh rules the view asks about. All failures go through one handler, which
 * hides loading.
 */
package co.valmera.app.ui.student.dashboard;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.student.dashboard.StudentDashboard;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The student's (a parent's selected child's) reports: the number of test results and the student's batches, and a
 * batch's test results ("test_results"). Once loaded, a pull refreshes again only after {@link #REFRESH_INTERVAL_MS}.
 */
public class DashboardPresenter<V extends DashboardView> extends BasePresenter<V> {
    public static final long REFRESH_INTERVAL_MS = 30_000;
    /**
     * 0 until the first fetchDashboard; after that, the start time of the latest one.
     */
    private long lastFetch;

    @Inject
    public DashboardPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private int studentId() {
        return isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
    }

    public boolean isRefreshRestricted() {
        // False only before the first fetch, so the first load is never held back.
        return lastFetch != 0;
    }

    public boolean canRefresh() {
        // Measured from the request, not the reply. If the fetch started at 10:00:00, a pull at
        // 10:00:20 is refused and one at 10:00:30 is allowed.
        return System.currentTimeMillis() - lastFetch >= REFRESH_INTERVAL_MS;
    }

    public void fetchDashboard() {
        String token = getDataManager().getAccessToken();
        // Set before the request, so a failed load still starts the 30 s wait.
        lastFetch = System.currentTimeMillis();
        getView().showLoading();
        // Both requests must succeed. The dashboard holds the results' count and a copy of the
        // batches.
        getCompositeDisposable().add(Observable.zip(getDataManager().getStudentBatches(token, studentId()),
                        getDataManager().getStudentTestResults(token, studentId(), null),
                        (batches, results) -> new StudentDashboard(results.getCount(), new ArrayList<BatchBaseModel>(batches)))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(dashboard -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onDashboardLoaded(dashboard);
                }, this::onError));
    }

    public void fetchBatchTests(String batchCode) {
        // The batch code narrows the results to one batch; the dashboard sends null to get all of
        // them.
        getCompositeDisposable().add(getDataManager().getStudentTestResults(getDataManager().getAccessToken(), studentId(), batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (isViewAttached()) getView().onTestsLoaded(new ArrayList<>(list.getData()));
                }, this::onError));
    }

    public String formatDateTime(String time) {
        return DateUtils.serverDateTime(time);
    }

    public String formatTime(String time) {
        return DateUtils.serverTime(time);
    }

    private void onError(Throwable e) {
        if (!isViewAttached()) return;
        // Also hides loading for a batch-tests failure, although fetchBatchTests never shows it.
        getView().hideLoading();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_STUDENT_DASHBOARD");
    }
}
