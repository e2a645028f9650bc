/*
 * Fetches a chapter's topics on the io scheduler and hands the view two lists on the ui scheduler.
 * The first holds the topics whose tutorId equals the DataManager's tutor id, the second holds all
 * of them.
 */
package co.valmera.app.ui.tutor.createtest.topic;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The online tests (topics) of a chapter: all of them, and the tutor's own (those whose tutorId is the tutor's). */
public class TopicPresenter<V extends TopicView> extends BasePresenter<V> {

    @Inject
    public TopicPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTopics(int chapterId, int batchId) {
        getView().showProgress();
        // Read once, before the request, and compared against each topic when the response
        // arrives.
        int tutorId = getDataManager().getTutorId();
        getCompositeDisposable().add(getDataManager().getTopics(getDataManager().getAccessToken(), chapterId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    ArrayList<Topic> own = new ArrayList<>();
                    // The tutor's list keeps server order and holds the same Topic objects as the
                    // full list. It is empty when none match.
                    for (Topic topic : list.getData()) if (topic.getTutorId() == tutorId) own.add(topic);
                    getView().onTopicsLoaded(own, list.getData());
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Non-Retrofit failures reach handleApiError as null, tagged API_TOPICS.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TOPICS");
                }));
    }
}
