/*
 * Presenter for the day's timetable. fetchTimetable works out the chosen date's week day and zips
 * four calls: the viewer's batches, that week day's timings, the date's events and the tests
 * matching the search. It merges them into one list of TimetableEvent, keeping only the chosen
 * kinds and, for students and parents, only their own batches, then sorts the list by start time.
 * Deleting an event and opening a test are separate calls. Each reply is checked against the
 * attached view before it reaches TimetableView.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The day's timetable: the classes of the batches on that week day (a student's or parent's child's batches
 * only), the events and the tests of that date, searched by text and filtered by kind (1 classes, 2 events,
 * 3 tests; none chosen shows all), by start time. Tutors who are not faculty create, edit and delete events.
 */
public class TimetableHelper<V extends TimetableView> extends BasePresenter<V> {
    /**
     * True from the start of fetchTimetable until its result or error arrives, on either path.
     */
    private boolean loading;

    @Inject
    public TimetableHelper(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean canManageEvents() {
        return isTutor() && !isFaculty();
    }

    /** A parent sees the timetable of a chosen child. */
    public boolean needsAccessCheck() {
        return isParent();
    }

    public boolean hasAccess() {
        return ensureStudentSelected();
    }

    public boolean isLoading() {
        return loading;
    }

    /** The day comes whole: there is no further page. */
    public boolean hasMoreItems() {
        // fetchTimetable returns the whole day at once, so paging never asks for more.
        return false;
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    /** "Wed, 12 Mar 2025" for the date ("yyyy-MM-dd"). */
    public String formatDisplayDate(String date) {
        return DateUtils.convertDateFormat(date, "yyyy-MM-dd", "EEE, dd MMM yyyy");
    }

    /**
     * filterSet holds the kinds to show; isRefresh is passed through to showEvents unchanged.
     */
    public void fetchTimetable(String date, String query, HashSet<Integer> filterSet, int selectedFilter, Boolean isRefresh) {
        DataManager dm = getDataManager();
        String token = dm.getAccessToken();
        // A blank or null query means no search; any other query loses its surrounding spaces, so
        // "  maths " searches for "maths".
        String q = query == null || query.trim().isEmpty() ? null : query.trim();
        // Calendar counts Sunday as 1, so subtracting 1 gives Sunday 0 through Saturday 6 for
        // getTimingsOfDay.
        int weekDay = DateUtils.parseDate(date, "yyyy-MM-dd").get(Calendar.DAY_OF_WEEK) - 1;
        // A parent's batches are those of the selected child. A tutor gets an empty set, which the
        // filters below never consult.
        Observable<Set<Integer>> myBatches = isStudent() || isParent()
                ? dm.getStudent(token, isParent() ? dm.getSelectedStudentId() : dm.getStudentId()).map(s -> ids(s.getData().get("batchIds")))
                : Observable.just(new HashSet<>());
        // Set before the calls start, so isLoading reports true while this fetch runs.
        loading = true;
        getView().showProgress();
        getCompositeDisposable().add(Observable.zip(myBatches, dm.getTimingsOfDay(token, weekDay, q), dm.getEvents(token, date, q), dm.searchTests(token, q),
                        (batches, classes, events, tests) -> {
                            ArrayList<TimetableEvent> items = new ArrayList<>();
                            // A null or empty filter shows every kind.
                            boolean all = filterSet == null || filterSet.isEmpty();
                            if (all || filterSet.contains(TimetableEvent.TYPE_CLASS)) for (JsonObject c : classes.getData()) {
                                // Students and parents see only the classes of their own batches;
                                // tutors see every timing of the week day.
                                if ((isStudent() || isParent()) && !batches.contains(c.get("batchId").getAsInt())) continue;
                                // Classes are stamped with the requested date, because timings are
                                // stored per week day.
                                items.add(item(c, TimetableEvent.TYPE_CLASS, text(c, "subjectName"), date, "start", "end"));
                            }
                            if (all || filterSet.contains(TimetableEvent.TYPE_EVENT))
                                for (JsonObject e : events.getData()) items.add(item(e, TimetableEvent.TYPE_EVENT, text(e, "name"), date, "startTime", "endTime"));
                            if (all || filterSet.contains(TimetableEvent.TYPE_TEST))
                                for (JsonObject t : tests.getData()) {
                                    // For students and parents, a test without a batchId, or of
                                    // another batch, is skipped.
                                    if ((isStudent() || isParent()) && !(t.has("batchId") && batches.contains(t.get("batchId").getAsInt()))) continue;
                                    JsonObject shown = onDevice(t);
                                    // Tests are searched without a date, so each is kept only if
                                    // its converted day equals the date asked for.
                                    if (date.equals(shown.get("date").getAsString())) items.add(item(shown, TimetableEvent.TYPE_TEST, text(t, "testName"), date, "startTime", "endTime"));
                                }
                            // Sorts by the start-time text, and a missing start becomes "" and
                            // goes first. When all times are in HH:mm:ss form, text order is clock
                            // order: "09:00:00" comes before "14:30:00".
                            items.sort(Comparator.comparing(i -> i.getStartTime() == null ? "" : i.getStartTime()));
                            return items;
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(items -> {
                    // Cleared even when the view is gone, so isLoading does not stay true.
                    loading = false;
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().showEvents(items, date, isRefresh);
                }, e -> {
                    loading = false;
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TIMETABLE");
                }));
    }

    public void deleteEvent(int eventId) {
        getCompositeDisposable().add(getDataManager().deleteEvent(getDataManager().getAccessToken(), eventId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(deleted -> {
                    // No progress is shown for a delete; success only tells the view.
                    if (isViewAttached()) getView().onEventDeleted();
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_DELETE_EVENT");
                }));
    }

    /** A test of the timetable opens as the test says: its link and kind. */
    public void openTest(TimetableEvent event) {
        getCompositeDisposable().add(getDataManager().getTest(getDataManager().getAccessToken(), event.getId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(test -> {
                    if (!isViewAttached()) return;
                    // Both arguments are built from the same fetched test data.
                    getView().openTest(TestLinkModel.TestLink.of(test.getData()), new Gson().fromJson(test.getData(), TestBaseModel.class));
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TEST");
                }));
    }

    /**
     * A test's day and times on this device: its startTime (a test with only an endTime, that) as "yyyy-MM-dd" and
     * "HH:mm:ss", and its endTime when it has both, from the server's times.
     */
    private static JsonObject onDevice(JsonObject test) {
        // The pattern used to parse the server's times comes from a string resource.
        String server = ValmeraApplication.getAppContext().getString(R.string.date_format_Z_gmt);
        String start = text(test, "startTime"), end = text(test, "endTime"), at = start == null ? end : start;
        // The work is done on a copy, so the fetched test is left unchanged.
        JsonObject shown = test.deepCopy();
        // If the conversion gives null, String.valueOf turns it into the text "null", which
        // matches no date. The test is then skipped rather than failing on a JSON null.
        shown.addProperty("date", String.valueOf(DateUtils.convertDateFormat(at, server, "yyyy-MM-dd")));
        shown.addProperty("startTime", DateUtils.convertDateFormat(at, server, "HH:mm:ss"));
        // When both times are present, endTime is converted too. With only endTime present, the
        // shown start is that end time and endTime is null, so a test ending at 11:00 shows as
        // starting at 11:00 with no range.
        shown.addProperty("endTime", start == null ? null : DateUtils.convertDateFormat(end, server, "HH:mm:ss"));
        return shown;
    }

    private static TimetableEvent item(JsonObject record, int type, String name, String date, String start, String end) {
        // A record without a deeplink gets null.
        DeeplinkModel deeplink = record.has("deeplink") ? new Gson().fromJson(record.get("deeplink"), DeeplinkModel.class) : null;
        // Every record must have an id. start and end name the fields to read, which differ
        // between timings ("start", "end") and the other records.
        return new TimetableEvent(record.get("id").getAsInt(), type, name, text(record, "batchName"), date, text(record, start), text(record, end), deeplink);
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        // Missing fields and JSON null both give null; any other value is read as a string.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Set<Integer> ids(JsonElement list) {
        Set<Integer> ids = new HashSet<>();
        // A missing or non-array field gives an empty set, so such a student or parent sees no
        // classes or tests.
        if (list != null && list.isJsonArray()) for (JsonElement id : list.getAsJsonArray()) ids.add(id.getAsInt());
        return ids;
    }
}
