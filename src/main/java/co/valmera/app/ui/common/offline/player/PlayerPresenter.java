/*
 * Reports player activity to the server and reads one org setting. Stats and subscriber events
 * each build a request with the stored access token and hand it to send, which subscribes on the
 * io scheduler and ignores the reply, so nothing comes back to the view. isPipAllowed reads the
 * cached org details synchronously.
 */
package co.valmera.app.ui.common.offline.player;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.jwplayer.SubscriberData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * The online player's reports to the server: a video's stats (opened, watched time, where it stopped)
 * and the viewer's events, and whether the org lets its videos play in picture-in-picture.
 */
public class PlayerPresenter<V extends PlayerContract> extends BasePresenter<V> {

    @Inject
    public PlayerPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Only an org that turned picture-in-picture on lets a video go on playing in a small window. */
    public boolean isPipAllowed() {
        OrganizationDetails org = getOrgDetails();
        // A missing org record, or any value other than 1, means no picture-in-picture.
        return org != null && org.getIsPipEnabled() == 1;
    }

    /** type 1: the video was opened (count 1); type 2: it was watched (duration ms, -1 when unlimited). */
    public void updateVideoStats(String contentId, long duration, int count, long lastSeek, int type) {
        // All five fields always go in the body; lastSeek is sent as given, whatever the type.
        JsonObject body = new JsonObject();
        body.addProperty("contentId", contentId);
        body.addProperty("duration", duration);
        body.addProperty("count", count);
        body.addProperty("lastSeek", lastSeek);
        body.addProperty("type", type);
        send(getDataManager().updateVideoStats(getDataManager().getAccessToken(), body));
    }

    public void sendSubscriberEvent(SubscriberData data) {
        send(getDataManager().sendSubscriberEvent(getDataManager().getAccessToken(), data));
    }

    /** Sent in the background: the player goes on whether or not the report arrives. */
    private void send(io.reactivex.Observable<?> call) {
        // There is no observeOn, so the empty success handler and the logger both run on the io
        // thread. The subscription joins the composite disposable, so disposing it drops pending
        // reports.
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .subscribe(reply -> { }, ErrorLogger::logException));
    }
}
