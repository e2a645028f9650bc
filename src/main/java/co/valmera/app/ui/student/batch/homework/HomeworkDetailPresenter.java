/*
 * Reads the student's submission for a homework, keeps it, and writes a new answer list back to
 * it. fetchHomeworkDetail must succeed before a submit or resubmit, because both use the kept
 * submission's id and resubmit also uses its saved answers. save numbers the answers, builds the
 * body, and then reports the result or resets the submit state.
 */
package co.valmera.app.ui.student.batch.homework;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * A homework as its student sees it (a parent: the selected child's, read-only): the student's submission, read with
 * its homework. Submitting stores the answers on it and marks it submitted; a resubmit keeps the saved answers less
 * those removed.
 */
public class HomeworkDetailPresenter<V extends HomeworkDetailView> extends BasePresenter<V> {
    private AssignmentStudentDetail submission;

    @Inject
    public HomeworkDetailPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchHomeworkDetail(int homeworkId) {
        // A parent reads the selected child's submission; anyone else reads their own.
        int studentId = isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
        getCompositeDisposable().add(getDataManager().getStudentHomework(getDataManager().getAccessToken(), homeworkId, studentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(submissions -> {
                    if (!isViewAttached()) return;
                    // An empty list shows the default error and leaves any earlier submission in
                    // place.
                    if (submissions.getData().isEmpty()) {
                        getView().showError(co.valmera.gca.R.string.api_default_error);
                        return;
                    }
                    // Only the first returned submission is used.
                    submission = submissions.getData().get(0);
                    getView().bindHomeworkDetail(submission);
                }, this::onError));
    }

    public void submitHomework(int homeworkId, ArrayList<Attachment> attachments) {
        // A first submission keeps nothing, so its new answers are numbered from 1.
        save(new ArrayList<>(), attachments, false);
    }

    public void resubmitHomework(int homeworkId, ArrayList<Attachment> attachments, ArrayList<Attachment> removed) {
        ArrayList<Attachment> kept = new ArrayList<>();
        if (submission.getAnswers() != null)
            for (Attachment answer : submission.getAnswers()) {
                boolean isRemoved = false;
                // Matching is by id alone, so a removed item with no saved match has no effect.
                for (Attachment gone : removed) if (gone.getId() == answer.getId()) isRemoved = true;
                if (!isRemoved) kept.add(answer);
            }
        // For example, saved answers 1, 2 and 3 with 2 removed keep 1 and 3.
        save(kept, attachments, true);
    }

    /** The answers, each with an id of its own (so that a later resubmit can remove it), the newly uploaded last. */
    private void save(ArrayList<Attachment> kept, ArrayList<Attachment> added, boolean isResubmit) {
        JsonArray answers = new JsonArray();
        int next = 1;
        for (Attachment answer : kept) {
            answers.add(answer(answer.getId(), answer.getUrl(), answer.getFileName()));
            // next ends one past the highest kept id, and is at least 1. Kept ids 1 and 3 give 4,
            // so two new uploads become 4 and 5.
            next = Math.max(next, answer.getId() + 1);
        }
        for (Attachment attachment : added)
            answers.add(answer(next++, attachment.getUrl(), attachment.getFileName() != null ? attachment.getFileName() : getFileName(attachment.getLocalPath())));
        JsonObject body = new JsonObject();
        body.addProperty("status", "submitted");
        // Uses the device clock, in epoch milliseconds.
        body.addProperty("submittedOn", System.currentTimeMillis());
        body.add("answers", answers);
        getCompositeDisposable().add(getDataManager().updateHomeworkSubmission(getDataManager().getAccessToken(), submission.getId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(saved -> {
                    // Success reports only whether this was a resubmit.
                    if (isViewAttached()) getView().showSubmissionResult(isResubmit);
                }, e -> {
                    if (!isViewAttached()) return;
                    // The submit state resets before the error is handled, and only while the view
                    // is attached.
                    getView().resetSubmitState();
                    onError(e);
                }));
    }

    private static JsonObject answer(int id, String url, String fileName) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("url", url);
        answer.addProperty("fileName", fileName);
        return answer;
    }

    private void onError(Throwable e) {
        if (isViewAttached())
            handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_HOMEWORK");
    }

    /** Students answer with voice notes too. */
    public int isVoiceNoteEnabled() {
        // Always YES, whatever the user or homework.
        return Analytics.YesNo.YES.getValue();
    }
}
