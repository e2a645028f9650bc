/*
 * Loads the downloadable course videos, keeps them in its own list and hands the offline screen
 * copies of it. removeContent edits that same list, so successive removals build on the last
 * fetch. Selecting a video only records an analytics event. The refresh indicator is shown when
 * the request starts and hidden on success or failure.
 */
package co.valmera.app.ui.screens.offline.downloads;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.content.ContentItem;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import app.analytics.AnalyticsHelper;

/** The course videos that may be kept offline (the server's "downloadable" contents), as the offline list shows them. */
public class OfflineDownloadPresenter<V extends OfflineDownloadView> extends BasePresenter<V> {
    /**
     * Last fetched contents; the view receives new ArrayList copies, so adding to or removing from
     * its list leaves this one unchanged.
     */
    private final ArrayList<ContentItem> contents = new ArrayList<>();

    @Inject
    public OfflineDownloadPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchOfflineContent() {
        getView().showRefreshing();
        getCompositeDisposable().add(getDataManager().getOfflineContents(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    // Clearing first makes each fetch replace the previous result instead of
                    // appending to it.
                    contents.clear();
                    contents.addAll(reply.getData());
                    getView().hideRefreshing();
                    getView().onOfflineContentFetched(new ArrayList<>(contents));
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideRefreshing();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_OFFLINE_CONTENT");
                }));
    }

    /** Notes the video played offline. */
    public void onContentSelected(ContentItem content) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("ACTION", "Offline content play");
        event.put("contentId", content.getId());
        AnalyticsHelper.INSTANCE.trackEvent(getView().getAppContext(), event);
    }

    /** Drops the video (its download was removed) from the list. */
    public void removeContent(String contentId) {
        // Walks backwards so that removing an element does not shift the indices still to visit;
        // every entry with that id is removed, and the view then receives the shorter copy.
        for (int i = contents.size() - 1; i >= 0; i--) if (contents.get(i).getId().equals(contentId)) contents.remove(i);
        getView().onOfflineContentFetched(new ArrayList<>(contents));
    }
}
