package co.valmera.app.ui.tutor.home.dashboard;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.tutordashboard.TutorDashboardModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;

/**
 * The tutor's reports: the tutor's record (SMS, coins, live minutes, classes) with the figures counted from what
 * is stored: the tutor's batches, their students (and how many of them are on the app) and the tutor's tests.
 */
public class MvpPresenter<V extends DashboardView> extends BasePresenter<V> {
    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, q.c.a0.a compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public String getProfilePicUrl() {
        return getDataManager().getUserImageUrl();
    }

    public String getUserName() {
        return getDataManager().getUserName();
    }

    /** A tutor on the free plan: neither premium nor faculty. */
    public boolean isFree() {
        return !isPremium() && !isFaculty();
    }

    public void refreshData() {
        DataManager dm = getDataManager();
        String token = dm.getAccessToken();
        int tutorId = dm.getTutorId();
        getView().showRefreshing();
        getCompositeDisposable().b(Observable.zip(dm.getTutor(token, tutorId), dm.getTutorBatches(token, tutorId), dm.searchStudents(token, null),
                        dm.getTutorTests(token, tutorId), (tutor, batches, students, tests) -> {
                            TutorDashboardModel.TutorDashboard dashboard = new Gson().fromJson(tutor.getData(), TutorDashboardModel.TutorDashboard.class);
                            Set<Integer> batchIds = new HashSet<>();
                            for (BatchList batch : batches.getData()) batchIds.add(batch.getBatchId());
                            long inBatches = 0, onApp = 0;
                            for (JsonObject student : students.getData()) {
                                if (!inAny(student.get("batchIds"), batchIds)) continue;
                                inBatches++;
                                if (student.has("userId")) onApp++;
                            }
                            dashboard.setBatches(batchIds.size());
                            dashboard.setStudents(inBatches);
                            dashboard.setSignedUpStudents(onApp);
                            dashboard.setTests(tests.getData().size());
                            return new TutorDashboardModel(dashboard);
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(dashboard -> {
                    if (!isViewAttached()) return;
                    getView().hideRefreshing();
                    getView().showDashboard(dashboard);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideRefreshing();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_DASHBOARD");
                }));
    }

    private static boolean inAny(JsonElement ids, Set<Integer> batchIds) {
        if (ids == null || !ids.isJsonArray()) return false;
        for (JsonElement id : ids.getAsJsonArray()) if (batchIds.contains(id.getAsInt())) return true;
        return false;
    }
}
