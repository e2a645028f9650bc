/*
 * Creates a course or a subject from the picker's add action and reports it to the view. Both
 * build a small JSON body and go through create. create shows loading, then calls the course or
 * subject callback followed by onItemCreated with the new item, or reports the error under the
 * matching tag. setSubjectKey must be set before createSubject when the subject belongs to
 * something other than a course.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem;

import com.google.gson.JsonObject;

import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import co.valmera.app.data.model.base.ItemResponse;

/**
 * The picker's presenter: creates a course (of a category) or a subject (of a course, or of a batch: the subject
 * key names which) on the server and hands it to the list.
 */
public class AddParentMvpView<V extends SelectMvpView> extends BasePresenter<V> {
    /**
     * The key that addOptionId is sent under; courseId unless setSubjectKey changes it.
     */
    private String subjectKey = "courseId";

    @Inject
    public AddParentMvpView(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setSubjectKey(String subjectKey) {
        this.subjectKey = subjectKey;
    }

    public void createCourse(String name, int categoryId) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // The new course belongs to this category.
        body.addProperty("categoryId", categoryId);
        create(getDataManager().createBatchCourse(getDataManager().getAccessToken(), body), true);
    }

    /** A subject of the course or batch [addOptionId] (the subject key says which), with the batch and course it has. */
    public void createSubject(String name, int addOptionId, int batchId, int courseId) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // -1 means none, and the key is left out.
        if (batchId != -1) body.addProperty("batchId", batchId);
        if (courseId != -1) body.addProperty("courseId", courseId);
        // Written last, so it overwrites a key of the same name set above: with key courseId,
        // addOptionId 5 and courseId 8, the body sends courseId 5.
        body.addProperty(subjectKey, addOptionId);
        create(getDataManager().createBatchSubject(getDataManager().getAccessToken(), body), false);
    }

    private void create(Observable<ItemResponse<NameId>> call, boolean course) {
        getView().showLoading();
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(created -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // The specific callback comes before onItemCreated, which gets the created
                    // item from the reply.
                    if (course) getView().onCourseCreated();
                    else getView().onSubjectCreated();
                    getView().onItemCreated(created.getData());
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // The tag tells which create failed.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, course ? "API_CREATE_COURSE" : "API_CREATE_SUBJECT");
                }));
    }

    /** The fee structures' EMI note was tapped (analytics). */
    public void onLearnMoreClicked(Object source) {
        // Sent at once with an empty property map.
        AnalyticsManager.getInstance().sendEventNow("EzCredit learn more click", new HashMap<String, Object>());
    }
}
