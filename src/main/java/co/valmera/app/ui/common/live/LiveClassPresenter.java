/*
 * Each public method builds one server call with the stored access token and passes it to run().
 * run subscribes on io, delivers on ui, drops results when no view is attached, and logs every
 * error before handleApiError receives the call's API tag. createLiveSession both creates and
 * edits: the same body goes to the update call when a known session is being edited, and to create
 * otherwise.
 */
package co.valmera.app.ui.common.live;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * Live classes of a batch or course (the entity): the tutor's live minutes, a session scheduled, started,
 * rescheduled or cancelled, and the entity's sessions. The server refuses a session the live minutes do
 * not cover (its reply says whether a recharge helps).
 */
public class LiveClassPresenter<V extends LiveClassView> extends BasePresenter<V> {

    @Inject
    public LiveClassPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchLiveData(int entityId, int type) {
        // Asks for the logged-in tutor's live credits; the first record, or null when the list is
        // empty, is wrapped in a LiveDataResponseModel.
        run(getDataManager().getLiveCredits(token(), getDataManager().getTutorId()),
                reply -> getView().onLiveDataFetched(new LiveDataResponseModel(reply.getData().isEmpty() ? null : reply.getData().get(0))), "API_LIVE_DATA");
    }

    /**
     * A new session (sessionId -1) or the session's new title, time and duration. Not scheduled
     * (scheduleFlag 0): the tutor goes live now.
     */
    public void createLiveSession(int entityId, int type, String title, long totalStudents, long durationSeconds, Long scheduleTime,
                                  int scheduleFlag, int webAllowed, boolean isEdit, int sessionId, boolean sendSms, boolean showVideoOnWeb) {
        JsonObject body = new JsonObject();
        body.addProperty("entityId", entityId);
        body.addProperty("type", type);
        body.addProperty("title", title);
        body.addProperty("expectedStudents", totalStudents);
        body.addProperty("expectedDuration", durationSeconds);
        // scheduleTime is a Long and may be null, in which case Gson stores a JSON null.
        body.addProperty("scheduleTime", scheduleTime);
        body.addProperty("isSchedule", scheduleFlag);
        body.addProperty("isWeb", webAllowed);
        // The booleans are sent as 1 or 0, while scheduleFlag and webAllowed are sent as given.
        body.addProperty("sendSms", sendSms ? 1 : 0);
        body.addProperty("showVideoOnWeb", showVideoOnWeb ? 1 : 0);
        body.addProperty("tutorId", getDataManager().getTutorId());
        body.addProperty("tutorName", getDataManager().getUserName());
        // status depends on scheduleFlag alone: 1 gives "scheduled", and any other value, 0
        // included, gives "live".
        body.addProperty("status", scheduleFlag == 1 ? "scheduled" : "live");
        // An update needs both isEdit and a real sessionId: isEdit true with sessionId -1 creates
        // a new session instead.
        run(isEdit && sessionId != -1 ? getDataManager().updateLiveSession(token(), sessionId, body)
                : getDataManager().createLiveSession(token(), body), reply -> getView().onLiveSessionCreated(reply), "API_CREATE_LIVE_SESSION");
    }

    public void fetchLiveSession(int sessionId) {
        run(getDataManager().getLiveSession(token(), sessionId), reply -> getView().onLiveSessionFetched(reply.getData()), "API_LIVE_SESSION");
    }

    public void deleteLiveSession(int sessionId) {
        run(getDataManager().deleteLiveSession(token(), sessionId), reply -> getView().onLiveSessionDeleted(), "API_DELETE_LIVE_SESSION");
    }

    /** The entity's sessions, latest first. */
    public void fetchLiveSessions(int entityId, int type) {
        run(getDataManager().getLiveSessions(token(), entityId, type), reply -> getView().onLiveSessionsFetched(reply.getData()), "API_LIVE_SESSIONS");
    }

    private String token() {
        return getDataManager().getAccessToken();
    }

    /**
     * Generic over the reply type, so each caller's lambda works with its own response class.
     */
    private <T> void run(Observable<T> call, Consumer<T> onDone, String api) {
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    if (isViewAttached()) onDone.accept(result);
                }, e -> {
                    // Errors are logged even when the view is gone, so failures are recorded
                    // though nothing is shown.
                    ErrorLogger.logException(e);
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, api);
                }));
    }
}
