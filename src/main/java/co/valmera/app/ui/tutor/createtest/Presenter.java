/*
 * Each method starts one request on the io scheduler, delivers on the ui scheduler and adds it to
 * the shared CompositeDisposable. Every failure goes to onError, which hides loading and tags the
 * error API_CREATE_TEST whichever request failed. fetchBatchSubjects and fetchBatchSettings feed
 * the screen's pickers, and createTest sends the finished TestBaseModel.
 */
package co.valmera.app.ui.tutor.createtest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Assigning a test: the batch's subjects, its owner and faculties (who may assign), and the new test, stored in
 * "tests" (an online test's chosen test goes as its "topicId").
 */
public class Presenter<V extends CreateTestView> extends BasePresenter<V> {

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The tutor's id, as a batch names its owner. */
    public int getUserId() {
        return getDataManager().getTutorId();
    }

    public String getTutorName() {
        return getDataManager().getUserName();
    }

    public void fetchBatchSubjects(String batchCode) {
        getCompositeDisposable().add(getDataManager().getBatchByCode(getDataManager().getAccessToken(), batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(found -> {
                    if (!isViewAttached()) return;
                    // Only the first batch matching the code counts. No match, or null subjects,
                    // gives an empty list, so the view never gets null.
                    getView().onSubjectsLoaded(found.getData().isEmpty() || found.getData().get(0).getSubjects() == null
                            ? new ArrayList<>() : found.getData().get(0).getSubjects());
                }, this::onError));
    }

    public void fetchBatchSettings(int batchId, int courseId) {
        String token = getDataManager().getAccessToken();
        // The batch comes first because the owner's id is read from it. The owner and the
        // faculties are then fetched in parallel and zipped.
        getCompositeDisposable().add(getDataManager().getBatch(token, batchId)
                .flatMap(found -> Observable.zip(getDataManager().getTutor(token, found.getData().getOwnerId()), getDataManager().getBatchFaculties(token, batchId),
                        (owner, faculties) -> new BatchSettingsModel.BatchSettings(new Gson().fromJson(owner.getData(), BatchOwner.class),
                                faculties.getData(), found.getData().getIsArchive() == null ? 0 : found.getData().getIsArchive(), new ArrayList<>())))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(settings -> {
                    if (isViewAttached()) getView().onBatchSettingsLoaded(settings);
                }, this::onError));
    }

    public void createTest(TestBaseModel test) {
        // Gson leaves null fields out of the tree by default, so unset fields of the model are not
        // sent.
        JsonObject body = new Gson().toJsonTree(test).getAsJsonObject();
        // The id is renamed and no id is sent: {"id": 12, "testName": ...} goes out as
        // {"testName": ..., "topicId": 12}.
        if (body.has("id")) body.add("topicId", body.remove("id"));
        // Loading is hidden on success and in onError, unless the view has detached.
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().createTest(getDataManager().getAccessToken(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(created -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Logging gets the created test before the screen moves on with it.
                    getView().logTestCreated(created.getData());
                    getView().onTestCreated(created.getData());
                }, this::onError));
    }

    /**
     * Shared by all three requests, so it also hides loading after a failed fetch. Non-Retrofit
     * errors reach handleApiError as null.
     */
    private void onError(Throwable e) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CREATE_TEST");
    }
}
