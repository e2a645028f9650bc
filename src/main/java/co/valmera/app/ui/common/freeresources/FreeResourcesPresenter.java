package co.valmera.app.ui.common.freeresources;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** The free resources the org shares, from the server. */
public class FreeResourcesPresenter<V extends FreeResourcesView> extends BasePresenter<V> {
    @Inject
    public FreeResourcesPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, q.c.a0.a compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchResources() {
        getCompositeDisposable().b(getDataManager().getFreeResources(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().showResources(response.getData());
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_FREE_RESOURCES");
                }));
    }
}
