/*
 * Turns each action on one enquiry into RxJava chains of server requests. One run helper runs each
 * chain on the io scheduler and hands the result to the attached view on the ui scheduler. Adding
 * or marking an activity always ends by rewriting the enquiry's recent follow-up fields before the
 * activities are reloaded. Adding the student cleans the mobile, finds or creates the student,
 * merges batch ids and only then writes the batch names onto the enquiry.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.enquiry.EnquiryActivity;
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One enquiry: its activities (add, mark done or missed: the enquiry's next pending follow-up follows),
 * status, deletion, history, and its student added to batches. The tutor id the screen passes is the
 * "view as" tutor (-1: the logged-in one); the server keys enquiries by their own id.
 */
public class Presenter<V extends EnquiryView> extends BasePresenter<V> {
    /** The server's date format (R.string.date_format_Z_gmt). */
    public static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public int getSelectedTutorId() {
        return getDataManager().getCaretakerTutorId();
    }

    public void fetchEnquiryActivities(int enquiryId, int tutorId) {
        String token = getDataManager().getAccessToken();
        // zip waits for both replies and pairs them once. If either request fails, the whole load
        // fails and the view gets no partial model. Only the enquiry's batchData is taken from the
        // enquiry reply.
        run(Observable.zip(getDataManager().getEnquiry(token, enquiryId), getDataManager().getEnquiryActivities(token, enquiryId),
                        (enquiry, activities) -> new EnquiryListActivityModel(enquiry.getData().getBatchData(), activities.getData())),
                model -> getView().onEnquiryActivitiesLoaded(model), "API_ENQUIRY_ACTIVITIES");
    }

    public void addEnquiryActivity(int enquiryId, EnquiryActivity activity, int tutorId) {
        JsonObject body = new JsonObject();
        body.addProperty("type", activity.getType());
        body.addProperty("endTime", activity.getEndTime());
        // A new activity always starts as "created", the pending state that followUp looks for.
        body.addProperty("status", "created");
        // The view is told and the list reloaded only after both the add and the follow-up rewrite
        // succeed. A failure in either goes to handleApiError and nothing reloads.
        run(getDataManager().addEnquiryActivity(getDataManager().getAccessToken(), enquiryId, body)
                .flatMap(added -> followUp(enquiryId, added.getData())), done -> {
            getView().onEnquiryActivityAdded();
            fetchEnquiryActivities(enquiryId, tutorId);
        }, "API_ADD_ENQUIRY_ACTIVITY");
    }

    /** Marks an activity "done" or "missed". */
    public void updateActivityStatus(int enquiryId, int activityId, String status, int tutorId) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        // The same chain as adding: the status change, then the follow-up rewrite, then the
        // reload.
        run(getDataManager().updateEnquiryActivity(getDataManager().getAccessToken(), activityId, body)
                .flatMap(updated -> followUp(enquiryId, updated.getData())), done -> fetchEnquiryActivities(enquiryId, tutorId), "API_UPDATE_ENQUIRY_ACTIVITY");
    }

    /**
     * The enquiry's recent follow-up (what the list shows and filters on) after an activity was added or marked: an activity
     * marked done or missed first (the history tells of it), then the next pending activity, the earliest still "created"
     * (none pending: the marked one stays).
     */
    private Observable<Boolean> followUp(int enquiryId, EnquiryActivity touched) {
        // A pending activity is not written here. A done or missed one is written first so its
        // outcome reaches the enquiry's change history before the next pending one replaces it.
        // For example, marking a call done writes call/done, then the earliest "created" activity,
        // say a demo, overwrites it with demo/created.
        Observable<Boolean> marked = "created".equals(touched.getStatus()) ? Observable.just(true) : setFollowUp(enquiryId, touched);
        return marked.flatMap(done -> getDataManager().getEnquiryActivities(getDataManager().getAccessToken(), enquiryId)).flatMap(reply -> {
            // The first "created" match counts as the earliest only because the reply is taken to
            // be ordered by endTime.
            for (EnquiryActivity activity : reply.getData())   // by endTime
                if ("created".equals(activity.getStatus())) return setFollowUp(enquiryId, activity);
            // With nothing pending, the marked activity written above stays as the follow-up.
            return Observable.just(true);
        });
    }

    private Observable<Boolean> setFollowUp(int enquiryId, EnquiryActivity activity) {
        JsonObject body = new JsonObject();
        body.addProperty("recentFollowUpType", activity.getType());
        body.addProperty("recentFollowUpTime", activity.getEndTime());
        body.addProperty("recentFollowUpStatus", activity.getStatus());
        // The reply is thrown away; only completion matters to the chain.
        return getDataManager().updateEnquiry(getDataManager().getAccessToken(), enquiryId, body).map(saved -> true);
    }

    public void updateEnquiryStatus(int enquiryId, EnquiryStatus status, int tutorId) {
        JsonObject body = new JsonObject();
        // The server gets the status's value, while the view is handed the whole EnquiryStatus.
        body.addProperty("status", status.getValue());
        run(getDataManager().updateEnquiry(getDataManager().getAccessToken(), enquiryId, body),
                saved -> getView().onEnquiryStatusUpdated(status), "API_UPDATE_ENQUIRY_STATUS");
    }

    public void deleteEnquiry(int enquiryId, int tutorId) {
        // On success the view is told first and then asked to finish with a result.
        run(getDataManager().deleteEnquiry(getDataManager().getAccessToken(), enquiryId), deleted -> {
            getView().onEnquiryDeleted();
            getView().finishWithResult();
        }, "API_DELETE_ENQUIRY");
    }

    public void fetchHistory(int enquiryId) {
        run(getDataManager().getEnquiryHistory(getDataManager().getAccessToken(), enquiryId),
                changes -> getView().onHistoryLoaded(changes.getData()), "API_ENQUIRY_HISTORY");
    }

    /** The logged-in tutor's batches, to add the enquiry's student to. */
    public void fetchBatches() {
        // Always the logged-in tutor's batches (getTutorId), not the view-as tutor's. The reply is
        // copied into an ArrayList because the view takes one.
        run(getDataManager().getTutorBatches(getDataManager().getAccessToken(), getDataManager().getTutorId())
                .map(reply -> new ArrayList<BatchBaseModel>(reply.getData())), batches -> getView().onBatchesLoaded(batches), "API_BATCHES");
    }

    /**
     * Adds the enquiry's person as a student of the batches (the student with that mobile, else a new
     * one) and notes the batches on the enquiry. The mobile must have 10 digits (after a +91 or 91).
     */
    public void addStudentToBatches(String name, String mobile, ArrayList<Parcelable> batches, int enquiryId) {
        // Every non-digit is removed, then a leading 91 on twelve digits is dropped. For example,
        // "+91 12345 67890" gives 911234567890 and then 1234567890. "01234567890" keeps 11 digits
        // and is rejected.
        String digits = mobile.replaceAll("\\D", "");
        if (digits.length() == 12 && digits.startsWith("91")) digits = digits.substring(2);
        // A rejected number stops here, before any request is sent.
        if (digits.length() != 10) {
            getView().onInvalidContactNumber();
            return;
        }
        JsonArray batchIds = new JsonArray();
        List<String> names = new ArrayList<>();
        for (Parcelable item : batches) {
            // Each item must be a BatchBaseModel, or the cast throws ClassCastException.
            batchIds.add(((BatchBaseModel) item).getBatchId());
            names.add(((BatchBaseModel) item).getName());
        }
        // number is an effectively final copy of digits, because digits is reassigned above and
        // the lambdas below need it.
        String token = getDataManager().getAccessToken(), number = digits;
        JsonObject enquiry = new JsonObject();
        // The enquiry records the names joined by a comma and a space, for example "Maths A,
        // Physics B". The ids go to the student.
        enquiry.addProperty("batchData", String.join(", ", names));
        run(getDataManager().getStudentsByMobile(token, number).flatMap(found -> {
            // When no student has the mobile, a new one is created with only these batches.
            if (found.getData().isEmpty()) {
                JsonObject student = new JsonObject();
                student.addProperty("name", name);
                student.addProperty("mobile", number);
                student.add("batchIds", batchIds);
                return getDataManager().createStudent(token, student);
            }
            // When several students share the mobile, only the first one in the reply is updated.
            JsonObject student = found.getData().get(0), update = new JsonObject();
            JsonArray joined = student.has("batchIds") && student.get("batchIds").isJsonArray() ? student.getAsJsonArray("batchIds") : new JsonArray();
            // The merge skips ids already present, using JSON equality. For example, [3,5] plus
            // [5,7] gives [3,5,7]. Only batchIds is sent, so the student's other fields are not
            // touched.
            for (JsonElement id : batchIds) if (!joined.contains(id)) joined.add(id);
            update.add("batchIds", joined);
            // The enquiry's batchData is written only after the student create or update succeeds.
            return getDataManager().updateStudent(token, student.get("studentId").getAsInt(), update);
        }).flatMap(student -> getDataManager().updateEnquiry(token, enquiryId, enquiry)), saved -> getView().onStudentAdded(), "API_ADD_STUDENT");
    }

    public String getTimeString(Calendar calendar) {
        // Formats the calendar's moment with SERVER_DATE; the Z in the pattern is quoted literal
        // text.
        return DateUtils.formatDate(calendar.getTime(), SERVER_DATE);
    }

    /** Whether that hour and minute of the calendar's day has passed. */
    public boolean isBeforeCurrentTime(Calendar calendar, int hour, int minute) {
        // The clone keeps the caller's calendar unchanged. Seconds and milliseconds stay as they
        // were on it. For example, with the calendar set to today, hour 9 and minute 30 give true
        // once it is past 09:30 now.
        Calendar time = (Calendar) calendar.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.before(Calendar.getInstance());
    }

    public String getFormattedDate(String time, String pattern) {
        // Re-formats a time given in pattern as day, short month name and year, for display.
        return DateUtils.convertDateFormat(time, pattern, "dd MMM yyyy");
    }

    public String getFormattedTime(String time, String pattern) {
        // The same conversion into a 12-hour time with AM or PM.
        return DateUtils.convertDateFormat(time, pattern, "hh:mm a");
    }

    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> onDone, String api) {
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    // A result that arrives after the view detached is dropped.
                    if (isViewAttached()) onDone.accept(result);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, api);
                }));
    }
}
