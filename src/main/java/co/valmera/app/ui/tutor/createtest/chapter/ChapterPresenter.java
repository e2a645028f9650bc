/*
 * Fetches a subject's chapters on the io scheduler and hands the response's list to ChapterView
 * unchanged, on the ui scheduler.
 */
package co.valmera.app.ui.tutor.createtest.chapter;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The chapters of a subject ("chapters" with its subjectId), by name. */
public class ChapterPresenter<V extends ChapterView> extends BasePresenter<V> {

    @Inject
    public ChapterPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchChapters(int subjectId, int batchId) {
        // Progress shows before the request and is hidden in both outcomes, but only if the view
        // is still attached.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getChapters(getDataManager().getAccessToken(), subjectId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onChaptersLoaded(list.getData());
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // A failure that is not a RetrofitException reaches handleApiError as null,
                    // tagged API_CHAPTERS.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CHAPTERS");
                }));
    }
}
