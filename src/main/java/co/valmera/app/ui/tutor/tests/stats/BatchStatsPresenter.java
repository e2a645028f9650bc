package co.valmera.app.ui.tutor.tests.stats;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;
import io.reactivex.Observable;

/** A test's results: a batch test's stats with its students' marks in pages of {@link #PAGE_SIZE}, and its times as shown. */
public class BatchStatsPresenter<V extends BatchStatsView> extends BasePresenter<V> {
    public static final int PAGE_SIZE = 20;
    private int page;
    private boolean loading;
    private boolean hasMore;

    @Inject
    public BatchStatsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, q.c.a0.a compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The first page again (refresh) or the next one; the view gets the stats with that page of students. */
    public void fetchStudents(boolean refresh, int batchTestId) {
        int next = refresh ? 1 : page + 1;
        loading = true;
        getCompositeDisposable().b(getDataManager().getBatchTestStats(getDataManager().getAccessToken(), batchTestId, PAGE_SIZE, next)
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
        getCompositeDisposable().b(Observable.fromIterable(students)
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

    /** A server time as the hour ("05:30 PM"). */
    public String formatTime(String serverTime) {
        return format(serverTime, "hh:mm a");
    }

    /** A server time as day and hour ("05 Mar, 05:30 PM"). */
    public String formatDateTime(String serverTime) {
        return format(serverTime, "dd MMM, hh:mm a");
    }

    private String format(String serverTime, String pattern) {
        Date date = DateUtils2.parseDate(serverTime, getView().getAppContext().getString(R.string.date_format_Z_gmt));
        return date == null ? String.valueOf(serverTime) : DateUtils2.formatDate(date, pattern);
    }
}
