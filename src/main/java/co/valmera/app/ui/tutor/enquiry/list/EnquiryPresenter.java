/*
 * Keeps the enquiry list's paging and filter state and turns it into server requests. The screen
 * sets the search, sort, date range and filter lists through the setters, and resetPage starts
 * over from page 1. fetchEnquiries then loads the pages in order while hasMoreItems holds, and
 * each reply advances page and loaded and reaches EnquiryView. A generation counter ties each
 * reply to the reset it was requested under, so a reply that arrives after a reset is ignored. The
 * shown tutor id lives in DataManager, so other screens that read getCaretakerTutorId see the same
 * choice.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryDate;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The enquiries of a tutor (-1: the logged-in tutor's), a page at a time, with the search, sort and
 * filters the list screen set; the caretaker tutors it can show; saving an edited enquiry.
 */
public class EnquiryPresenter<V extends EnquiryView> extends BasePresenter<V> {
    /**
     * Page size sent with every list request. hasMoreItems compares counts, not page numbers, so a
     * short last page ends the list correctly.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * page is the next page number to request, starting at 1. loaded is the number of enquiries
     * received since the last reset, and total is the server's count from the latest reply.
     * generation is the number of resets so far; each request captures it to spot stale replies.
     */
    private int page = 1, loaded, total, generation;
    /**
     * True from the start of a request until a reply or error is handled; setFetching lets the
     * screen set it directly.
     */
    private boolean fetching;
    private String searchQuery, startDate, endDate;
    private Analytics.SortType sortType;
    private ArrayList<EnquiryStatus> statusFilters;
    private ArrayList<EnquiryFollowup> followupFilters;
    private ArrayList<EnquiryDate> dateFilters, activityStatusFilters;
    /**
     * Null means a section was never set. values turns null, or a list with nothing selected, into
     * a null request argument.
     */
    private ArrayList<NameId> assigneeFilters, subjectFilters, sourceFilters;

    @Inject
    public EnquiryPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The next page of the tutor's enquiries that match the search and filters, in the sort set. */
    public void fetchEnquiries(int tutorId) {
        // Set before the request so isFetching reports true and a caller that checks it does not
        // ask for the same page twice.
        fetching = true;
        if (isViewAttached()) getView().showRefreshing();
        // Copied to locals because page and generation can change before the reply arrives.
        final int requested = page, current = generation;
        // A tutor id of -1 resolves to the logged-in tutor, and an empty search becomes null.
        // Statuses send item ids, follow-ups and activity statuses send their values, sources and
        // subjects send names, and assignees send ids. A date D in endDate becomes
        // DT23:59:59.999Z, so the range includes all of D in UTC. The sort order is "desc" except
        // with no sort or the follow-up date sort, which send null.
        getCompositeDisposable().add(getDataManager().getEnquiries(getDataManager().getAccessToken(),
                        tutorId == -1 ? getLoggedInTutorId() : tutorId, TextUtils.isEmpty(searchQuery) ? null : searchQuery,
                        values(statusFilters, 0), values(followupFilters, 0), values(activityStatusFilters, 0),
                        values(sourceFilters, 1), values(subjectFilters, 1), values(assigneeFilters, 2),
                        startDate, endDate == null ? null : endDate + "T23:59:59.999Z",
                        sortType == null ? null : sortType.getValue(),
                        sortType == null || sortType == Analytics.SortType.FOLLOWUP_DATE_TIME ? null : "desc", requested, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (current != generation) return;   // a reset came in while this page loaded
                    // page advances only on success, so after an error the same page number is
                    // asked for again. loaded grows by this page's size, and total takes the
                    // server's latest count.
                    page++;
                    loaded += model.getEnquiryModel().getEnquiries().size();
                    total = model.getEnquiryModel().getTotalCount();
                    fetching = false;
                    // The counters are updated even with no view attached, so a later fetch
                    // continues from the right page.
                    if (!isViewAttached()) return;
                    getView().hideRefreshing();
                    getView().onEnquiriesLoaded(model);
                }, e -> {
                    // An error only clears fetching; page, loaded and total stay as they were, so
                    // the next call retries the same page.
                    fetching = false;
                    if (!isViewAttached()) return;
                    getView().hideRefreshing();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_ENQUIRIES");
                }));
    }

    /** The tutors the logged-in tutor can show enquiries of: themself first, then those whose caretakers include them. */
    public void fetchTutors() {
        String token = getDataManager().getAccessToken();
        int me = getLoggedInTutorId();
        // zip waits for both the own profile and the caretaker list. If either request fails, the
        // error handler runs and no list is shown.
        getCompositeDisposable().add(Observable.zip(getDataManager().getTutor(token, me), getDataManager().getCaretakerTutors(token, me),
                        (own, others) -> {
                            List<TutorBaseModel> tutors = others.getData();
                            // The logged-in tutor is removed from the caretaker list before being
                            // put first, so it appears once even if the server also lists it
                            // there.
                            tutors.removeIf(tutor -> tutor.getTutorId() == me);
                            // The own profile arrives as JSON and is parsed with Gson into a
                            // TutorBaseModel. When it is null, the list holds only the other
                            // tutors.
                            if (own.getData() != null) tutors.add(0, new Gson().fromJson(own.getData(), TutorBaseModel.class));
                            // The view receives the caretaker reply, whose getData list was edited
                            // above.
                            return others;
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (isViewAttached()) getView().onTutorsLoaded(model);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TUTORS");
                }));
    }

    /** Saves the fields the enquiry form edits and hands the stored enquiry back. */
    public void updateEnquiry(Enquiry enquiry, int tutorId) {
        // Only these eight fields go in the body, and the enquiry's id is passed as its own
        // argument. The reply's data is what onEnquiryResult receives.
        JsonObject body = new JsonObject();
        body.addProperty("name", enquiry.getName());
        body.addProperty("subject", enquiry.getSubject());
        body.addProperty("source", enquiry.getSource());
        body.addProperty("notes", enquiry.getNotes());
        body.addProperty("status", enquiry.getStatus());
        body.addProperty("createdAt", enquiry.getCreatedAt());
        body.addProperty("assignedLead", enquiry.getAssignedLead());
        body.addProperty("assignedLeadName", enquiry.getAssignedLeadName());
        getCompositeDisposable().add(getDataManager().updateEnquiry(getDataManager().getAccessToken(), enquiry.getId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (isViewAttached()) getView().onEnquiryResult(reply.getData());
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_UPDATE_ENQUIRY");
                }));
    }

    /** What of the selected items goes to the server: 0 their values (ids), 1 their names, 2 their numeric ids. */
    private static List<String> values(List<? extends Selectable> items, int type) {
        // Null stays null, so an unset section adds no filter.
        if (items == null) return null;
        List<String> values = new ArrayList<>();
        for (Selectable item : items) {
            // Only selected items count; when none is selected, the result is null rather than an
            // empty list.
            if (!item.isSelected()) continue;
            // Follow-up and date items always send getValue, whatever the type is.
            if (item instanceof EnquiryFollowup) values.add(((EnquiryFollowup) item).getValue());
            else if (item instanceof EnquiryDate) values.add(((EnquiryDate) item).getValue());
            else values.add(type == 1 ? item.getItemName() : item.getItemId());
        }
        return values.isEmpty() ? null : values;
    }

    /**
     * Wraps the strings in a JSON array. Null gives an empty array, never null.
     */
    private static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) for (String value : values) array.add(value);
        return array;
    }

    /** The selected items' names (type 1) or ids (type 2), as the bulk actions send them. */
    public JsonArray getSelectedIds(ArrayList<NameId> items, int type) {
        return array(values(items, type));
    }

    public JsonArray getSelectedStatuses() {
        return array(values(statusFilters, 0));
    }

    public JsonArray getSelectedFollowUpTypes() {
        return array(values(followupFilters, 0));
    }

    public JsonArray getSelectedActivityStatuses() {
        return array(values(activityStatusFilters, 0));
    }

    public boolean hasMoreItems() {
        // For example, with a total of 45, pages of 20, 20 and 5 bring loaded to 20, 40 and then
        // 45, and the last check returns false. Before the first reply both are 0, so it is false.
        return loaded < total;
    }

    public boolean isFetching() {
        return fetching;
    }

    public void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    public void resetPage() {
        // Bumping generation makes any reply still in flight be ignored; fetching is left as it
        // is.
        generation++;
        page = 1;
        loaded = 0;
        total = 0;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public Analytics.SortType getSortType() {
        return sortType;
    }

    public void setSortType(Analytics.SortType sortType) {
        this.sortType = sortType;
    }

    public int getLoggedInTutorId() {
        return getDataManager().getTutorId();
    }

    /** The tutor whose enquiries are shown ("view as"), kept across the screen's restarts. */
    public int getSelectedTutorId() {
        // Stored in DataManager: FeeListPresenter.getTutorId and EnquiryFilterPresenter read the
        // same value, so a change made here applies there too.
        return getDataManager().getCaretakerTutorId();
    }

    public void setSelectedTutorId(int tutorId) {
        getDataManager().setCaretakerTutorId(tutorId);
    }

    /** The edit screen's names: the tutor whose enquiry is saved, and the logged-in tutor's own. */
    public int getCurrentPosition() {
        return getSelectedTutorId();
    }

    public int getNoPosition() {
        return getLoggedInTutorId();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    public boolean shouldShowHelpVideos() {
        // Help videos are shown only when isTutor reports a tutor.
        return isTutor();
    }

    public ArrayList<EnquiryStatus> getStatusFilters() {
        return statusFilters;
    }

    public void setStatusFilters(ArrayList<EnquiryStatus> statusFilters) {
        this.statusFilters = statusFilters;
    }

    public ArrayList<EnquiryFollowup> getFollowupFilters() {
        return followupFilters;
    }

    public void setFollowupFilters(ArrayList<EnquiryFollowup> followupFilters) {
        this.followupFilters = followupFilters;
    }

    public ArrayList<EnquiryDate> getDateFilters() {
        return dateFilters;
    }

    public void setDateFilters(ArrayList<EnquiryDate> dateFilters) {
        this.dateFilters = dateFilters;
    }

    public ArrayList<EnquiryDate> getActivityStatusFilters() {
        return activityStatusFilters;
    }

    public void setActivityStatusFilters(ArrayList<EnquiryDate> activityStatusFilters) {
        this.activityStatusFilters = activityStatusFilters;
    }

    public ArrayList<NameId> getAssigneeFilters() {
        return assigneeFilters;
    }

    public void setAssigneeFilters(ArrayList<NameId> assigneeFilters) {
        this.assigneeFilters = assigneeFilters;
    }

    public ArrayList<NameId> getSubjectFilters() {
        return subjectFilters;
    }

    public void setSubjectFilters(ArrayList<NameId> subjectFilters) {
        this.subjectFilters = subjectFilters;
    }

    public ArrayList<NameId> getSourceFilters() {
        return sourceFilters;
    }

    public void setSourceFilters(ArrayList<NameId> sourceFilters) {
        this.sourceFilters = sourceFilters;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /** Whether a follow-up time (in the pattern; the server's 'Z' times are UTC) has passed. */
    public boolean isFollowupDue(String time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Only patterns with a quoted Z are read as UTC; any other pattern is read in the device's
        // default time zone.
        if (pattern.contains("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Compared with the current clock in milliseconds, so a time exactly equal to now is
            // not yet due.
            return format.parse(time).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            // Text that does not fit the pattern counts as not due.
            return false;
        }
    }

    /** A follow-up time as the list rows show it, e.g. "04:30 PM, 12 May". */
    public String getFormattedFollowupTime(String time, String pattern) {
        // Parsing and formatting are left to DateUtils.convertDateFormat; this method only fixes
        // the output pattern.
        return DateUtils.convertDateFormat(time, pattern, "hh:mm a, dd MMM");
    }
}
