/*
 * Loads the store tab's course list and hands it to StoreView, with the query and the tutor check
 * deciding which courses are requested; failures go to the base presenter's error handling under
 * the "API_STORE" tag.
 */
package co.valmera.app.ui.common.store;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The store's courses from the server, those matching the tab's query when it has one; published ones only but for tutors. */
public class StorePresenter<V extends StoreView> extends BasePresenter<V> {
    @Inject
    public StorePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchCourses(String query) {
        // An empty query is sent as null, the same as no query, so an empty search term never
        // reaches the server; the third argument is null for tutors and 1 for everyone else. The
        // request runs on the io scheduler and its result is delivered on the ui one.
        getCompositeDisposable().add(getDataManager().getCourses(getDataManager().getAccessToken(), query == null || query.isEmpty() ? null : query, isTutor() ? null : 1)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Results and errors are dropped if the view detached meanwhile; an error that
                    // is not a RetrofitException reaches handleApiError as null.
                    if (isViewAttached()) getView().showCourses(response.getData());
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_STORE");
                }));
    }
}
