/*
 * Creates a batch from the form model, either fresh or as a duplicate of another batch. The form
 * model becomes a JSON body with owner fields from the DataManager. For a duplicate, the source
 * batch's record is fetched and the body is laid over it. Then the batch is created, and for a
 * duplicate each chosen student is updated, one at a time, to include the new batch. setDuplicate
 * and setDuplicateBatchCode must be called before createBatch, because every step reads them.
 */
package co.valmera.app.ui.tutor.createbatch;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Saves a new batch, owned by the tutor; a duplicate starts from the batch it copies and also takes its chosen
 * students (each student's batchIds gain the new batch).
 */
public class CreateBatchPresenter<V extends CreateBatchView> extends BasePresenter<V> {
    /**
     * Read by fromSource, addStudents and the success callback; false by default, which means a
     * plain create.
     */
    private boolean duplicate;
    /**
     * The source batch's code. When it is null, even a duplicate starts from the form body alone,
     * though students are still added.
     */
    private String duplicateBatchCode;

    @Inject
    public CreateBatchPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public void setDuplicateBatchCode(String duplicateBatchCode) {
        this.duplicateBatchCode = duplicateBatchCode;
    }

    public void createBatch(BatchBaseModel batch, ArrayList<StudentBaseModel> students) {
        DataManager dm = getDataManager();
        String token = dm.getAccessToken();
        JsonObject body = new Gson().toJsonTree(batch).getAsJsonObject();
        // The form's id and selection flag are removed so they don't go into the new record.
        body.remove("id");
        body.remove("isSelected");
        body.addProperty("tutorId", dm.getTutorId());
        body.addProperty("ownerId", dm.getTutorId());
        body.addProperty("ownerUserId", dm.getUserId());
        body.addProperty("ownerName", dm.getUserName());
        body.addProperty("ownerPremiumStatus", dm.getPremiumStatus());
        body.addProperty("isArchive", 0);
        // For name Physics and code phy10 this gives "Join my batch Physics with the batch code
        // phy10".
        body.addProperty("shareMessage", "Join my batch " + batch.getName() + " with the batch code " + batch.getBatchCode());
        getView().showLoading();
        // The steps run in order: source merge, create, then student updates. toList waits for
        // every update before the view hears of the batch.
        getCompositeDisposable().add(fromSource(token, body).flatMap(copy -> dm.createBatch(token, copy))
                .flatMap(created -> addStudents(token, created.getData(), students).toList().toObservable().map(done -> created.getData()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(created -> {
                    // The stream may finish after the view has detached; then nothing is shown.
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().trackCreateScreen();
                    // duplicate is passed back so the view can tell a copy from a fresh create.
                    getView().onBatchCreated(created.getBatchCode(), duplicate);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Any error from the lookup, the create or a student update lands here; once a
                    // student update is running, the batch already exists. A non-Retrofit error
                    // reaches handleApiError as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CREATE_BATCH");
                }));
    }

    /**
     * A duplicate starts from its source batch's record (subjects, tab order, co-owner permissions, course, ...), with
     * what the form and the new owner give; the category, course and subject the create form does not ask stay the source's.
     */
    private Observable<JsonObject> fromSource(String token, JsonObject body) {
        // A plain create, or a duplicate with no source code, sends the form body unchanged.
        if (!duplicate || duplicateBatchCode == null) return Observable.just(body);
        return getDataManager().getRecords(token, "batches", ProfileTabPresenter.filter("batchCode", duplicateBatchCode)).map(found -> {
            // The first batch returned for the code is the source, and its JSON is edited in
            // place; an empty result throws here and goes to the error callback.
            JsonObject copy = found.getData().get(0);
            // These keys are stripped so the new record doesn't take the source's id, timestamps
            // or those other entries.
            for (String view : new String[]{"id", "createdAt", "updatedAt", "announcements", "presentStudents", "absentStudents", "liveCard"}) copy.remove(view);
            for (java.util.Map.Entry<String, JsonElement> field : body.entrySet())
                if (!field.getKey().matches("(category|course|subject)Id")) copy.add(field.getKey(), field.getValue());
            return copy;
        });
    }

    private Observable<?> addStudents(String token, BatchList batch, ArrayList<StudentBaseModel> students) {
        // With nothing to add, the batch is emitted as is so the chain goes on.
        if (!duplicate || students == null || students.isEmpty()) return Observable.just(batch);
        // concatMap updates students one at a time, and each student's record is read first so
        // that its current batchIds are kept.
        return Observable.fromIterable(students).concatMap(student -> getDataManager().getStudent(token, student.getId())
                .flatMap(record -> {
                    JsonObject data = record.getData();
                    JsonArray batchIds = new JsonArray();
                    JsonElement old = data.get("batchIds");
                    // A missing or non-array batchIds starts from empty: for new batch 12, [4, 9]
                    // becomes [4, 9, 12] and null becomes [12].
                    if (old != null && old.isJsonArray()) batchIds.addAll(old.getAsJsonArray());
                    batchIds.add(batch.getBatchId());
                    JsonObject update = new JsonObject();
                    // Only batchIds is sent, so the student's other fields are left out of the
                    // update.
                    update.add("batchIds", batchIds);
                    return getDataManager().updateStudent(token, student.getId(), update);
                }));
    }
}
