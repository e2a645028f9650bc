/*
 * Backs the fee structure form. It fetches the owner's batch list so the form can choose which
 * batches a structure covers, and it joins the chosen batches' names into one display string. The
 * batches reach the view on the UI thread; failures go to the inherited failed handler.
 */
package co.valmera.app.ui.tutor.fees.structure;

import android.text.TextUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The fee structure form: the tutor's tax percent and the batches a structure applies to. */
public class FeeStructurePresenter<V extends FeeStructureView> extends FeeSettingsPresenter<V> {

    @Inject
    public FeeStructurePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchBatches(String accessToken) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getTutorBatchList(accessToken, getOwnerId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Only the batches part of the reply is passed to the view.
                    getView().onBatchesLoaded(reply.getBatchesModel());
                }, this::failed));
    }

    /** "Physics XI, Maths XII". */
    public String getBatchNames(ArrayList<BatchBaseModel> batches) {
        // The names are joined in list order, and an empty list gives an empty string.
        ArrayList<String> names = new ArrayList<>();
        for (BatchBaseModel batch : batches) names.add(batch.getName());
        return TextUtils.join(", ", names);
    }
}
