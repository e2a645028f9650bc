/*
 * Loads a batch by its code, adds its class timings, and keeps it for the later tabs-order
 * request, which reads the kept batch's id. Both requests share one error path, which hides
 * loading and passes API failures on.
 */
package co.valmera.app.ui.student.batchdetails;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** A student's or parent's batch: the batch of a code with its class timings, and its tabs' order. */
public class BatchDetailsPresenter<V extends BatchDetailsView> extends BasePresenter<V> {
    private BatchList batch;

    @Inject
    public BatchDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isParentLoggedIn() {
        return isParent();
    }

    public boolean isChildSelected() {
        // Any id above 0 counts as a selected child.
        return getDataManager().getSelectedStudentId() > 0;
    }

    /** The videos tab needs the org's videos feature. */
    public boolean isVideosEnabled() {
        return getDataManager().hasPermission("PERMISSION_VIDEOS");
    }

    public void fetchBatchDetails(String batchCode) {
        String token = getDataManager().getAccessToken();
        getView().showLoading();
        // The code lookup and the timings request run as one chain. The first batch found supplies
        // the id, and the timings are set on it before it is emitted.
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode).flatMap(found -> {
                    BatchList batch = found.getData().get(0);
                    return getDataManager().getBatchTimings(token, batch.getBatchId()).map(timings -> {
                        batch.setTimings(timings.getData());
                        return batch;
                    });
                })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(batch -> {
                    // Kept even when the view has gone, so a later tabs-order call still has it.
                    this.batch = batch;
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onBatchLoaded(batch);
                }, this::failed));
    }

    /** The server's order of the batch's tabs (the batch's "tabs"). */
    public void getbootstrapTabsOrder(String batchCode) {
        // Uses the batch kept by fetchBatchDetails, so this must follow a successful fetch.
        getCompositeDisposable().add(getDataManager().getBatchTabsOrder(getDataManager().getAccessToken(), batch.getBatchId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(order -> {
                    if (isViewAttached()) getView().onTabsOrderLoaded(order);
                }, this::failed));
    }

    private void failed(Throwable e) {
        if (!isViewAttached()) return;
        // Loading is hidden on any failure, including a tabs-order failure.
        getView().hideLoading();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCH_DETAILS");
    }
}
