/*
 * Loads in one step the three groups a notification can go to and shows them as one model.
 * recipients zips the app-download groups, the tutor's batches and all courses, all requested with
 * the same access token. It maps batches and courses to name-and-id recipients. loadRecipients
 * runs this off the main thread and passes the result or the error to the view.
 */
package co.valmera.app.ui.common.notifications.create.recipients;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.data.model.videostore.course.CourseBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** Loads what a notification may go to: the app-download audiences, the tutor's batches and the courses. */
public class NotificationRecipientsPresenter<V extends NotificationRecipientsView> extends BasePresenter<V> {
    @Inject
    public NotificationRecipientsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void loadRecipients() {
        getCompositeDisposable().add(recipients(getDataManager())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    // A result or error that arrives after the view detaches is dropped.
                    if (isViewAttached()) getView().showRecipients(model);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_RECIPIENTS");
                }));
    }

    /** The recipients from the server: each batch and course by its id (value). */
    public static Observable<NotificationRecipientsModel> recipients(DataManager dataManager) {
        String token = dataManager.getAccessToken();
        // zip emits only once all three requests have emitted, and any one of them failing fails
        // the whole load.
        return Observable.zip(dataManager.getAppDownloadGroups(token),
                dataManager.getTutorBatches(token, dataManager.getTutorId()),
                dataManager.getCourses(token, null, null),
                (groups, batches, courses) -> {
                    ArrayList<RecipientModel> batchData = new ArrayList<>();
                    // Batches are keyed by their batch id and courses by their course id, in the
                    // server's order.
                    for (BatchList batch : batches.getData()) batchData.add(new RecipientModel(batch.getName(), batch.getBatchId()));
                    ArrayList<RecipientModel> courseData = new ArrayList<>();
                    for (CourseBaseModel course : courses.getData()) courseData.add(new RecipientModel(course.getName(), course.getId()));
                    // The app-download groups are passed through as the server sent them.
                    return new NotificationRecipientsModel(groups.getData(), batchData, courseData);
                });
    }
}
