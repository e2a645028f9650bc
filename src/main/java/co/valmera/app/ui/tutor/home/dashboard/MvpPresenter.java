/*
 * Builds the tutor's report in one pass and hands it to a DashboardView. refreshData shows the
 * spinner, then zips eight server calls into one TutorDashboardModel; the first of these is the
 * tutor record, already merged with coin totals by withCoins. The record supplies the stored
 * fields. The batch, student, class and attendance counts are worked out on the device against the
 * set of the tutor's batch ids, with inAny testing each record's batch field. The result or error
 * comes back on the UI thread and is dropped if the view has gone.
 */
package co.valmera.app.ui.tutor.home.dashboard;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ItemResponse;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.credit.CreditsHistory;
import co.valmera.app.data.model.tutordashboard.TutorDashboardModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The tutor's reports: the tutor's record, the user's coins (their credits_history) and the figures counted from what is stored: the tutor's batches,
 * their students (and how many of them are on the app: signed up), the tests the tutor assigned (their userId), the class timings
 * of the batches and the classes held (marked attendance: a batch's class of a date), the live minutes left (the
 * tutor's live_credits) and the SMS left (its SMS account).
 */
public class MvpPresenter<V extends DashboardView> extends BasePresenter<V> {
    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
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

    /**
     * If any one of the eight calls fails, the whole zip fails, so the tab then gets no figures at
     * all: only the hidden spinner and the error handling.
     */
    public void refreshData() {
        DataManager dm = getDataManager();
        String token = dm.getAccessToken();
        int tutorId = dm.getTutorId();
        getView().showRefreshing();
        // An empty filter map asks getRecords for the stored timings and attendances without
        // narrowing them; they are narrowed to the tutor's batches in the combiner below.
        Map<String, String> all = Collections.emptyMap();
        // withCoins runs as soon as both the tutor and the credit history arrive, so the record
        // that reaches the combiner already carries totalCoins and lastMonthCoins.
        getCompositeDisposable().add(Observable.zip(dm.getTutor(token, tutorId).zipWith(dm.getCreditsHistory(token, dm.getUserId(), "createdAt", "desc"), MvpPresenter::withCoins),
                        dm.getTutorBatches(token, tutorId), dm.searchStudents(token, null),
                        dm.getTutorTests(token, tutorId), dm.getRecords(token, "timings", all), dm.getRecords(token, "attendances", all),
                        dm.getRecords(token, "live_credits", Collections.singletonMap("tutorId", String.valueOf(tutorId))), dm.getSmsAccounts(token, tutorId),
                        (tutor, batches, students, tests, timings, attendances, live, sms) -> {
                            JsonObject record = tutor.getData();
                            // Any live_credits row for this tutor turns live classes on: 1 if at
                            // least one row came back, 0 if none did.
                            record.addProperty("isLiveClassEnabled", live.getData().isEmpty() ? 0 : 1);
                            // Only the first row counts: its durationLeft is multiplied by 60 and
                            // cut to a whole number by the long cast, so 1.5 becomes "90 min" and
                            // 0.99 becomes "59 min".
                            if (!live.getData().isEmpty()) record.addProperty("liveVideoCreditLeft", (long) (live.getData().get(0).get("durationLeft").getAsDouble() * 60) + " min");
                            // The record's own sms (0 when absent) plus the first SMS account's
                            // smsLeft, so 100 and 250 give 350. With no account, the record's
                            // totalSMS, if it has one, is left as it is.
                            if (!sms.getData().isEmpty()) record.addProperty("totalSMS", (record.has("sms") ? record.get("sms").getAsLong() : 0) + sms.getData().get(0).getSmsLeft());
                            // Gson copies the stored fields, the coins and the values just added
                            // into the dashboard; the counts set below then overwrite whatever the
                            // record held for those fields.
                            TutorDashboardModel.TutorDashboard dashboard = new Gson().fromJson(record, TutorDashboardModel.TutorDashboard.class);
                            Set<Integer> batchIds = new HashSet<>();
                            // The ids go into a set, so a batch listed twice is counted once and
                            // every later check is a set lookup.
                            for (BatchList batch : batches.getData()) batchIds.add(batch.getBatchId());
                            long classes = 0;
                            // Each stored timing whose batchId is one of the tutor's batches
                            // counts as one class.
                            for (JsonObject timing : timings.getData()) if (inAny(timing.get("batchId"), batchIds)) classes++;
                            Set<String> held = new HashSet<>();
                            // Marks that share batchId, attendanceDate and classId make one key,
                            // so one class counts once however many marks it has: thirty students
                            // marked in the same class add 1.
                            for (JsonObject mark : attendances.getData())
                                if (inAny(mark.get("batchId"), batchIds)) held.add(mark.get("batchId") + " " + mark.get("attendanceDate") + " " + mark.get("classId"));
                            long inBatches = 0, onApp = 0;
                            // Students are fetched without a query. Only those whose batchIds name
                            // one of the tutor's batches count, and of those, the ones with
                            // signedUp exactly 1 count as on the app.
                            for (JsonObject student : students.getData()) {
                                if (!inAny(student.get("batchIds"), batchIds)) continue;
                                inBatches++;
                                if (student.has("signedUp") && student.get("signedUp").getAsInt() == 1) onApp++;
                            }
                            dashboard.setBatches(batchIds.size());
                            dashboard.setStudents(inBatches);
                            dashboard.setSignedUpStudents(onApp);
                            // The tests figure is the size of the list returned for the tutor,
                            // with no further filtering.
                            dashboard.setTests(tests.getData().size());
                            dashboard.setClasses(classes);
                            dashboard.setAttendances(held.size());
                            return new TutorDashboardModel(dashboard);
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(dashboard -> {
                    // The view may have gone while the calls ran; in that case the result is
                    // dropped.
                    if (!isViewAttached()) return;
                    getView().hideRefreshing();
                    getView().showDashboard(dashboard);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideRefreshing();
                    // Errors other than RetrofitException reach handleApiError as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_DASHBOARD");
                }));
    }

    /** The tutor's record with the user's coins as the coins screen totals them: all their history, and last month's. */
    private static ItemResponse<JsonObject> withCoins(ItemResponse<JsonObject> tutor, ListResponse<CreditsHistory> history) {
        // Finds the month before now as "yyyy-MM". Calendar rolls January back to December of the
        // year before, so the match still works across a year end.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        String lastMonth = DateUtils.formatDate(month.getTime(), "yyyy-MM");
        long total = 0, ofLastMonth = 0;
        // Every entry adds its amount to the total, and an entry whose createdAt falls in last
        // month also adds to that month's figure. Amounts are summed as given, so a negative entry
        // lowers both.
        for (CreditsHistory entry : history.getData()) {
            total += entry.getAmount();
            if (lastMonth.equals(DateUtils.formatDate(entry.getCreatedAt(), "yyyy-MM"))) ofLastMonth += entry.getAmount();
        }
        // The totals are written as strings onto the JsonObject held by the tutor response, and
        // that same response is returned.
        tutor.getData().addProperty("totalCoins", String.valueOf(total));
        tutor.getData().addProperty("lastMonthCoins", String.valueOf(ofLastMonth));
        return tutor;
    }

    /** Whether the id, or a list of ids, names one of the batches. */
    private static boolean inAny(JsonElement ids, Set<Integer> batchIds) {
        // A single id is checked directly. An array is true if any member is a batch, so [3, 7]
        // against the batches {7} is true. A missing field, a JSON null or an object gives false.
        if (ids != null && ids.isJsonPrimitive()) return batchIds.contains(ids.getAsInt());
        if (ids == null || !ids.isJsonArray()) return false;
        for (JsonElement id : ids.getAsJsonArray()) if (batchIds.contains(id.getAsInt())) return true;
        return false;
    }
}
