/*
 * Serves the single-announcement screen: it formats the sender line, checks the tutor's plan and
 * ownership, and deletes or edits the announcement. The batch and course variants all funnel into
 * the same private delete and update. Those report the click to the view and then hand the request
 * to run. run shows the loader, makes the call off the main thread, and calls back on the UI
 * thread only if the view is still attached.
 */
package co.valmera.app.ui.tutor.batch.announcement.preview;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One announcement of a batch or an online course: who sent it and when, deleting it and editing its text. Only
 * Pro tutors change announcements.
 */
public class NoticePresenter<V extends NoticeView> extends BasePresenter<V> {

    @Inject
    public NoticePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The Pro plan: premium type, or an active premium status. */
    public boolean isProUser() {
        // A user who is not a tutor is never Pro, whatever the premium flags say.
        return isTutor() && (isPremium() || getDataManager().getPremiumStatus() == 1);
    }

    public boolean hasOwnerAccess(int ownerId) {
        // A plain int comparison with the stored tutor id.
        return ownerId == getDataManager().getTutorId();
    }

    /** "Asha Rao • 05 Mar 2024, 10:30 AM" from the server's time (UTC). */
    public String formatDetails(String time, String tutorName) {
        // When parsing yields null the date part is empty. A null name drops both the name and the
        // separator, so with both missing the result is an empty string.
        java.util.Date date = DateUtils2.parseDate(time, getView().getAppContext().getString(R.string.date_format_Z_gmt));
        String when = date == null ? "" : DateUtils2.formatDate(date, "dd MMM yyyy, hh:mm a");
        return tutorName == null ? when : tutorName + " • " + when;
    }

    public void deleteBatchNotice(String batchCode, int noticeId) {
        delete(noticeId);
    }

    public void deleteOnlineCourseNotice(int courseId, int noticeId) {
        delete(noticeId);
    }

    public void updateBatchNotice(String batchCode, int noticeId, String description) {
        update(noticeId, description);
    }

    public void updateOnlineCourseNotice(int courseId, int noticeId, String description) {
        update(noticeId, description);
    }

    private void delete(int noticeId) {
        getView().trackDeleteClick();
        run(getDataManager().deleteNotice(getDataManager().getAccessToken(), noticeId), () -> getView().onDeleteSuccess());
    }

    private void update(int noticeId, String description) {
        getView().trackEditClick();
        // The body carries only the new description; no attachments are sent with this edit.
        JsonObject body = new JsonObject();
        body.addProperty("description", description);
        run(getDataManager().updateNotice(getDataManager().getAccessToken(), noticeId, body), () -> getView().onDescriptionEdited(description));
    }

    private void run(Observable<?> call, Runnable done) {
        getView().showLoading();
        // Added to the shared CompositeDisposable, which holds the subscription from here on.
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // The view may have gone while the call ran. In that case neither the loader
                    // nor the callback is touched.
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    done.run();
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Errors that are not a RetrofitException reach handleApiError as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_NOTICE");
                }));
    }
}
