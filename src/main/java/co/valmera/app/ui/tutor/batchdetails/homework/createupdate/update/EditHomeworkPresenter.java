/*
 * Loads the data the homework form starts from and builds the JSON body the upload service sends.
 * Both fetches run on the io scheduler, deliver on the ui scheduler and end in the view's
 * showForm. Any error goes to failed, and the subscriptions are added to the shared composite
 * disposable.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** Setting or editing a batch's homework: what the form starts from, and the request the upload service stores. */
public class EditHomeworkPresenter<V extends EditHomeworkView> extends BasePresenter<V> {

    @Inject
    public EditHomeworkPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchHomework(int homeworkId) {
        getCompositeDisposable().add(getDataManager().getHomework(getDataManager().getAccessToken(), homeworkId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(found -> {
                    // The homework's own totalStudentsInBatch serves as the batch size, so an edit
                    // needs no second request.
                    if (isViewAttached()) getView().showForm(found.getData(), found.getData().getTotalStudentsInBatch());
                }, this::failed));
    }

    /** A new homework's form, with the batch's number of students. */
    public void fetchBatchStudentCount(int batchId) {
        getCompositeDisposable().add(getDataManager().getBatchStudents(getDataManager().getAccessToken(), batchId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(students -> {
                    if (isViewAttached()) getView().showForm(null, students.getCount());
                }, this::failed));
    }

    /**
     * The homework as stored: the form's fields, the batch, the tutor, the files already uploaded (an edit's earlier
     * ones; the service adds the new) and, for an edit, its id as "homeworkId".
     */
    public String buildRequest(AssignmentDetail homework, int batchId, ArrayList<Attachment> attachments, boolean edit) {
        Gson gson = new Gson();
        JsonObject body = gson.toJsonTree(homework).getAsJsonObject();
        // These fields are removed from the body before it is sent; an edit sends its id as
        // homeworkId instead.
        for (String computed : new String[]{"id", "totalStudents", "totalStudentsInBatch", "approveAssignment"}) body.remove(computed);
        body.addProperty("batchId", batchId);
        body.addProperty("tutorName", getDataManager().getUserName());
        body.addProperty("tutorUserId", getDataManager().getUserId());
        if (edit) body.addProperty("homeworkId", homework.getId());
        JsonArray uploaded = new JsonArray();
        // An attachment with an empty or null URL has not been uploaded yet and is left out, since
        // its file travels as a local path. The array replaces any attachments the model
        // serialised. Example: two uploaded files and one new photo give an array of two.
        for (Attachment attachment : attachments) if (!TextUtils.isEmpty(attachment.getUrl())) uploaded.add(gson.toJsonTree(attachment));
        body.add("attachments", uploaded);
        return body.toString();
    }

    private void failed(Throwable e) {
        // Errors that are not a RetrofitException are passed on as null.
        if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_HOMEWORK_FORM");
    }
}
