package co.valmera.app.ui.tutor.tests.stats;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;

/**
 * A student's result of a batch test (the "test_results" record of the test and the student: a parent's selected
 * child), the test's link to attempt it again, and the test's times as the stats screens show them.
 */
public class BatchStatsPresenter<V extends BatchStatsView> extends BasePresenter<V> {

    @Inject
    public BatchStatsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, q.c.a0.a compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private int studentId() {
        return isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
    }

    public void fetchTestStats(int batchTestId, String batchCode) {
        getView().showLoading();
        getCompositeDisposable().b(getDataManager().getTestResults(getDataManager().getAccessToken(), batchTestId, batchCode, studentId())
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
        getCompositeDisposable().b(getDataManager().getTest(getDataManager().getAccessToken(), test.getBatchTestId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(found -> {
                    if (!isViewAttached()) return;
                    JsonObject link = found.getData().deepCopy();
                    link.add("testId", found.getData().get("id"));
                    getView().openTestLink(new Gson().fromJson(link, TestLinkModel.TestLink.class), test);
                }, this::onError));
    }

    /** Only students give tests (as the tests tab tells others), so a parent viewing the result cannot reattempt. */
    public boolean isReattemptBlocked() {
        return !isStudent();
    }

    /** A server time as "hh:mm a, dd MMM yyyy" in the device's zone. */
    public String formatDateTime(String time) {
        return DateUtils.convertDateFormat(time, ValmeraApplication.getAppContext().getString(R.string.date_format_Z_gmt),
                ValmeraApplication.getAppContext().getString(R.string.date_format_hour_minute_month_name));
    }

    /** A server time as "hh:mm a" in the device's zone. */
    public String formatTime(String time) {
        return DateUtils.convertDateFormat(time, ValmeraApplication.getAppContext().getString(R.string.date_format_Z_gmt), "hh:mm a");
    }

    private void onError(Throwable e) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        getView().onLoadingFinished();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TEST_STATS");
    }
}
