/*
 * Loads counselling videos page by page. Each call fetches the heading and one page of videos
 * together and hands both to the view as one model. The page number and hasMoreItems track paging,
 * and the view reads isLoading and hasMoreItems to decide whether to ask for the next page.
 */
package co.valmera.app.ui.common.counselling;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** Counselling videos (counselling_videos) a page at a time, with the heading of the first "counselling" record. */
public class CounsellingPresenter<V extends CounsellingView> extends BasePresenter<V> {
    private static final int PAGE_SIZE = 10;

    private int page = 1;
    /**
     * Stays set for the whole request, so the view can avoid starting a second one.
     */
    private boolean loading;
    private boolean hasMoreItems = true;

    @Inject
    public CounsellingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    public void resetPaging() {
        page = 1;
        hasMoreItems = true;
    }

    public void fetchCounsellingData() {
        loading = true;
        String token = getDataManager().getAccessToken();
        // zip emits only after both requests succeed; if either fails, the error goes to the
        // handler below and neither result is shown.
        getCompositeDisposable().add(Observable.zip(getDataManager().getCounsellingHeading(token), getDataManager().getCounsellingVideos(token, PAGE_SIZE, page),
                        (heading, videos) -> {
                            // Example: page 2 with 25 videos gives 20 < 25, so more remain; page 3
                            // gives 30, so paging stops.
                            hasMoreItems = page * PAGE_SIZE < videos.getCount();
                            // An empty heading list, or a first record without a heading field,
                            // gives an empty heading.
                            String text = heading.getData().isEmpty() || !heading.getData().get(0).has("heading") ? ""
                                    : heading.getData().get(0).get("heading").getAsString();
                            return new CounsellingModel(text, videos.getData());
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    loading = false;
                    // The page advances only after success, so a failed load retries the same
                    // page.
                    page++;
                    if (isViewAttached()) getView().showCounsellingData(model);
                }, e -> {
                    loading = false;
                    // Errors that are not Retrofit errors reach the shared handler as null.
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_COUNSELLING");
                }));
    }
}
