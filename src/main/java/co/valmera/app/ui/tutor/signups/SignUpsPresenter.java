package co.valmera.app.ui.tutor.signups;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The students who signed up on the app, newest first. */
public class SignUpsPresenter<V extends SignUpsView> extends BasePresenter<V> {
    @Inject
    public SignUpsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchSignUps() {
        if (!isViewAttached()) return;
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getSignUps(getDataManager().getAccessToken(), Analytics.UserType.STUDENT.getValue(), "createdAt", "desc")
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().showSignUps(response.getData());
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_SIGN_UPS");
                }));
    }
}
