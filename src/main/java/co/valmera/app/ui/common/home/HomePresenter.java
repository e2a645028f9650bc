/*
 * Fetches the home cards for the current user type with the stored access token, off the main
 * thread, and gives them to the view on the ui scheduler. A reply or error that arrives after the
 * view detaches is dropped. Other errors go to handleApiError tagged API_HOME_CARDS, and any error
 * that is not a RetrofitException is passed as null.
 */
package co.valmera.app.ui.common.home;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The home tab's cards for the user's type, from the server's home_cards. */
public class HomePresenter<V extends HomeView> extends BasePresenter<V> {
    @Inject
    public HomePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchCards() {
        getCompositeDisposable().add(getDataManager().getHomeCards(getDataManager().getAccessToken(), getUserType())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().showCards(response.getData());
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_HOME_CARDS");
                }));
    }
}
