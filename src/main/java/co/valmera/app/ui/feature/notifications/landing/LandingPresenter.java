/*
 * Presenter that requests the landing screens and the tutor's sent notifications together with the
 * stored token, combines them into one model and hands it to the view while it is still attached.
 * zip waits for both answers; if either request fails the whole load fails and goes to the shared
 * API error handling under the key API_LANDING_SCREENS.
 */
package co.valmera.app.ui.feature.notifications.landing;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notifications.landing.LandingScreenResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** Loads the landing screens from the server, with how many notifications the tutor has sent. */
public class LandingPresenter<V extends LandingView> extends BasePresenter<V> {
    @Inject
    public LandingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchLandingScreens() {
        String token = getDataManager().getAccessToken();
        getCompositeDisposable().add(Observable.zip(getDataManager().getLandingScreens(token),
                        getDataManager().getTutorNotifications(token, getDataManager().getTutorId()),
                        (screens, sent) -> new LandingScreenResponseModel(screens.getData(), sent.getData().size()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().showScreens(response);
                }, e -> {
                    // Errors of any other type are passed on as null rather than cast.
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_LANDING_SCREENS");
                }));
    }
}
