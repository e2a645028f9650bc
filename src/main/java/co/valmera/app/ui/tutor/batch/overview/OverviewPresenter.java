/*
 * Loads a batch for the overview screen and turns its parts into display text. Both fetch paths
 * end in load(), which shows loading, runs the call on the io scheduler and delivers the result on
 * the ui scheduler. Every failure goes to handleApiError under one tag. Archiving and cancelling a
 * live class change server state and then ask the view to refresh, which goes back through a
 * fetch. The batch given to setBatch is the only state kept, and it only decides whether the
 * add-faculty button shows.
 */
package co.valmera.app.ui.tutor.batch.overview;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.days.Day;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The batch overview: the batch of a code with its class timings and, for tutors, its students, faculties and
 * pending join requests; archiving, and cancelling a live class; the texts the overview's sections show.
 */
public class OverviewPresenter<V extends OverviewView> extends BasePresenter<V> {
    /**
     * Set by setBatch. It is null until then, and that hides the add-faculty button.
     */
    private BatchList batch;

    @Inject
    public OverviewPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setBatch(BatchList batch) {
        this.batch = batch;
    }

    /** The tutor's overview: the batch with its timings, students, faculties and pending join requests. */
    public void fetchBatchDetails(String batchCode) {
        load(getDataManager().getBatchDetails(getDataManager().getAccessToken(), batchCode));
    }

    /** A student's or parent's overview: the batch with its timings. */
    public void fetchStudentBatchDetails(String batchCode) {
        String token = getDataManager().getAccessToken();
        // Two calls run in sequence: the code lookup gives the batch id that the timings call
        // needs. The timings are stored on the batch before the view sees it.
        load(getDataManager().getBatchByCode(token, batchCode).flatMap(found -> {
            // Only the first match is used. An empty result throws inside flatMap, so it reaches
            // load's error branch.
            BatchList batch = found.getData().get(0);
            return getDataManager().getBatchTimings(token, batch.getBatchId()).map(timings -> {
                batch.setTimings(timings.getData());
                return batch;
            });
        }));
    }

    /**
     * onLoadingStarted runs at once on the calling thread. The result or the error comes back on
     * the ui scheduler.
     */
    private void load(Observable<BatchList> call) {
        getView().onLoadingStarted();
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(batch -> {
                    // The reply can arrive after the view has detached, so every callback checks
                    // first and never touches a view that is gone.
                    if (!isViewAttached()) return;
                    // onRefreshFinished comes first on both outcomes, so the spinner stops even
                    // when an error follows. A loaded batch then goes to both onBatchLoaded and
                    // onBatchRefreshed.
                    getView().onRefreshFinished();
                    getView().onBatchLoaded(batch);
                    getView().onBatchRefreshed(batch);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().onRefreshFinished();
                    // Only a RetrofitException carries server detail; any other throwable is
                    // passed as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCH_DETAILS");
                }));
    }

    /** Archives (YES) or unarchives (NO) the batch; the overview reloads. */
    public void updateBatchArchive(String batchCode, int archive, int confirmed) {
        String token = getDataManager().getAccessToken();
        JsonObject body = new JsonObject();
        body.addProperty("isArchive", archive);
        // The batch id is looked up from the code first. The archive value goes to isArchive
        // exactly as given.
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode)
                .flatMap(found -> getDataManager().updateBatch(token, found.getData().get(0).getBatchId(), body))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(updated -> {
                    if (!isViewAttached()) return;
                    // The view hears the new archive state first, then reloads the whole overview.
                    getView().onArchiveToggled(archive);
                    getView().refreshBatchDetails();
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_ARCHIVE_BATCH");
                }));
    }

    public void cancelLiveSession(int liveSessionId) {
        getCompositeDisposable().add(getDataManager().cancelLiveSession(getDataManager().getAccessToken(), liveSessionId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(cancelled -> {
                    // A cancelled session only shows after a reload, so success triggers one.
                    if (isViewAttached()) getView().refreshBatchDetails();
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CANCEL_LIVE");
                }));
    }

    /**
     * Both conditions are needed: the tutor role, and the stored tutor id matching the owner. For
     * example, tutor 7 viewing a batch owned by 9 gets false.
     */
    public boolean isBatchOwner(int ownerId) {
        return isTutor() && ownerId == getDataManager().getTutorId();
    }

    /** Only the owner adds faculties; faculty members never see the button. */
    public boolean isAddFacultyHidden() {
        // The button is hidden for faculty, before setBatch has run, or when the current user is
        // not the owner.
        return isFaculty() || batch == null || !isBatchOwner(batch.getOwnerId());
    }

    /** Those of the permissions not granted yet. */
    public String[] filterPermissions(String[] permissions) {
        // The view's activity is asked once per permission, so the view must be attached. For
        // example, CAMERA granted and RECORD_AUDIO not gives [RECORD_AUDIO]; when everything is
        // granted the array is empty.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) if (!getView().getBaseActivity().hasPermission(permission)) missing.add(permission);
        return missing.toArray(new String[0]);
    }

    /** "Ravi, Asha and 3 others" */
    public String getStudentsText(ArrayList<StudentBaseModel> students, int count) {
        // The copy lets students and faculties share names() with one element type.
        return names(new ArrayList<>(students), count);
    }

    public String getFacultiesText(ArrayList<? extends UserBaseModel> faculties, int count) {
        return names(new ArrayList<>(faculties), count);
    }

    /**
     * Names at most the first two users and counts the rest from count, not from the list size.
     * For example, three users with count 5 gives shown 2 and others 3, so "X, Y and 3 others".
     * One user with count 2 gives "X and 1 other". When count is not above shown nothing is
     * appended, and an empty list with count 0 gives an empty string.
     */
    private static String names(ArrayList<UserBaseModel> users, int count) {
        StringBuilder text = new StringBuilder();
        int shown = Math.min(2, users.size());
        for (int i = 0; i < shown; i++) text.append(i == 0 ? "" : ", ").append(users.get(i).getName());
        int others = count - shown;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. The plural s is
        // dropped only when exactly one remains.
        if (others > 0) text.append(String.format(Locale.ENGLISH, " and %d other%s", others, others == 1 ? "" : "s"));
        return text.toString();
    }

    /** "12 present, 3 absent" in the last class marked. */
    public String getAttendanceText(int present, int absent) {
        return String.format(Locale.ENGLISH, "%d present, %d absent", present, absent);
    }

    /** "By Asha Rao, 12 Mar 2025" */
    public String getAnnouncementDetails(NoticeHistoryItem announcement) {
        // The time is parsed with a pattern whose Z is a literal character, then reformatted as
        // day, short month name and year.
        return "By " + announcement.getTutorName() + ", "
                + DateUtils2.formatDate(DateUtils2.parseDate(announcement.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "dd MMM yyyy");
    }

    /** The week days with classes among the timings. */
    public ArrayList<Day> getTimingDays(ArrayList<Timing> timings) {
        // Each timing's day is used as an index into the day list. Days outside its range are
        // skipped, and a duplicate day selects the same entry again. For example, timings on days
        // 1 and 3 select entries 1 and 3.
        ArrayList<Day> days = Day.getDaysList(false);
        for (Timing timing : timings) if (timing.getDay() >= 0 && timing.getDay() < days.size()) days.get(timing.getDay()).setSelected(true);
        return days;
    }
}
