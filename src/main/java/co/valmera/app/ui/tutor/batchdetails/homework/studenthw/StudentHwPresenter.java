/*
 * Talks to the DataManager for one submission on the tutor's review screen. Each call takes the
 * stored access token, runs on the io scheduler and hands its result back on the ui scheduler.
 * Every subscription joins the shared CompositeDisposable, and every success path checks
 * isViewAttached before touching the view. Failures from all four requests go through onError.
 * updateStatus reshapes the screen's request into the stored field names before sending it.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.AttachmentPresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * One student's submission of a homework for the tutor to review: the status, remarks and remark attachments are
 * stored on the submission, where the student's screen reads them; a reminder to submit is kept under it.
 */
public class StudentHwPresenter<V extends StudentHwView> extends AttachmentPresenter<V> {
    /**
     * Replaced wholesale on each successful fetchBatchStudents; it stays empty until the first one
     * completes.
     */
    private final ArrayList<StudentBaseModel> batchStudents = new ArrayList<>();

    @Inject
    public StudentHwPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The batch's students, kept for moving between their submissions. */
    public void fetchBatchStudents(String batchId) {
        // batchId arrives as text. Integer.parseInt throws NumberFormatException at call time,
        // before anything is subscribed, if it is not a plain integer.
        getCompositeDisposable().add(getDataManager().getBatchStudents(getDataManager().getAccessToken(), Integer.parseInt(batchId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(students -> {
                    // Clearing first keeps a repeated fetch from appending the same students
                    // twice.
                    batchStudents.clear();
                    batchStudents.addAll(students.getData());
                }, this::onError));
    }

    public void fetchStudentHw(int homeworkId, int studentHwId) {
        getCompositeDisposable().add(getDataManager().getHomeworkSubmission(getDataManager().getAccessToken(), studentHwId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(submission -> {
                    if (isViewAttached()) getView().onStudentDetailLoaded(submission.getData());
                }, this::onError));
    }

    /**
     * The review as the screen sends it ("status", "remarks", "sendSMS", "remarkAttachments" of "id", "attachment"
     * and "filename"), stored on the submission under the names its screens read; new remark attachments get ids.
     */
    public void updateStatus(int homeworkId, int studentHwId, JsonObject request) {
        // The request must carry "remarkAttachments": a missing key gives null here and the loop
        // below throws. An empty array is fine and stores an empty list.
        JsonArray sent = request.getAsJsonArray("remarkAttachments");
        int next = 1;
        // Finds the first id above every id already sent, starting at 1. Example: ids 3 and 5 plus
        // two new entries give next 6, so the new ones become 6 and 7. With no ids at all they
        // become 1 and 2.
        for (JsonElement attachment : sent)
            if (attachment.getAsJsonObject().has("id")) next = Math.max(next, attachment.getAsJsonObject().get("id").getAsInt() + 1);
        JsonArray remarksAttachments = new JsonArray();
        for (JsonElement element : sent) {
            JsonObject attachment = element.getAsJsonObject(), stored = new JsonObject();
            // Existing attachments keep their id; next++ gives each new one a distinct number in
            // send order.
            stored.addProperty("id", attachment.has("id") ? attachment.get("id").getAsInt() : next++);
            stored.add("url", attachment.get("attachment"));
            stored.add("fileName", attachment.get("filename"));
            remarksAttachments.add(stored);
        }
        // Gson's JsonObject.add stores JsonNull for a null value, so a field absent from the
        // request is sent as null rather than left out.
        JsonObject update = new JsonObject();
        update.add("status", request.get("status"));
        update.add("tutorRemarks", request.get("remarks"));
        update.add("sendSMS", request.get("sendSMS"));
        update.add("remarksAttachments", remarksAttachments);
        getCompositeDisposable().add(getDataManager().updateHomeworkSubmission(getDataManager().getAccessToken(), studentHwId, update)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(saved -> {
                    if (isViewAttached()) getView().onHomeworkStatusUpdated();
                }, this::onError));
    }

    public void remindSubmission(int homeworkId, int studentHwId) {
        JsonObject reminder = new JsonObject();
        reminder.addProperty("homeworkId", homeworkId);
        reminder.addProperty("tutorId", getDataManager().getTutorId());
        getCompositeDisposable().add(getDataManager().remindHomeworkSubmission(getDataManager().getAccessToken(), studentHwId, reminder)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(sent -> {
                    if (isViewAttached()) getView().showMessage("Reminder sent");
                }, this::onError));
    }

    /**
     * Only a RetrofitException is passed on as itself; any other Throwable reaches handleApiError
     * as null, with the tag naming this screen.
     */
    private void onError(Throwable e) {
        if (isViewAttached())
            handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_STUDENT_HW");
    }

    /** Voice notes are the tutors'. */
    public int getAttachmentSetting() {
        // Returns the YesNo flag as its int value: YES for a tutor, NO otherwise.
        return isTutor() ? Analytics.YesNo.YES.getValue() : Analytics.YesNo.NO.getValue();
    }

    /**
     * Only detaches the view. Requests still in flight still finish, and their isViewAttached
     * checks keep them from reaching it.
     */
    public void onDestroyed() {
        detachView();
    }
}
