/*
 * Saves edits to an existing batch. It looks the batch up by code to get its id, sends the edited
 * fields to that id, and hands the server's batch back to the view.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** Saves a batch's edited details (name, code, start date, category, course, subjects) on the batch of that code. */
public class UpdateBatchPresenter<V extends UpdateBatchView> extends BasePresenter<V> {
    @Inject
    public UpdateBatchPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void updateBatch(String batchCode, BatchBaseModel details) {
        String token = getDataManager().getAccessToken();
        JsonObject body = new Gson().toJsonTree(details).getAsJsonObject();
        // id, ownerId and isSelected are removed, so the update carries no id, owner or selection
        // flag.
        body.remove("id");
        body.remove("ownerId");
        body.remove("isSelected");
        getView().showLoading();
        // The code is used as given, not lower-cased as the code check does. The first match's id
        // is the one updated, and no match ends in the error branch.
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode)
                .flatMap(found -> getDataManager().updateBatch(token, found.getData().get(0).getBatchId(), body))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(updated -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // setupInjection runs before the details are handed over.
                    getView().setupInjection();
                    getView().onBatchDetailsReceived(updated.getData());
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_UPDATE_BATCH");
                }));
    }
}
