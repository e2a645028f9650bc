/*
 * Fetches the coin rules once with the stored access token and shows only the first record. An
 * empty list and a failed call both end in showError, so the view has a single failure path.
 */
package co.valmera.app.ui.common.credits.info;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The coin rules the institute keeps ("credit_info"): the ways to earn coins and the terms. */
public class CreditInfoPresenter<V extends CreditInfoView> extends BasePresenter<V> {
    @Inject
    public CreditInfoPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchCreditInfo() {
        getCompositeDisposable().add(getDataManager().getCreditInfo(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // A response that lands after the view detached is dropped before any record
                    // is read.
                    if (!isViewAttached()) return;
                    // Zero records count as a failure, not as blank rules.
                    if (response.getData().isEmpty()) getView().showError();
                    else getView().showCreditInfo(response.getData().get(0));
                }, e -> {
                    if (isViewAttached()) getView().showError();
                }));
    }
}
