/*
 * An IntentService, so intents are handled one at a time on a worker thread. An intent with
 * PARAM_TYPE 1 to 3 becomes a JSON body posted synchronously as a subscriber update. Any other
 * intent, or a null one, triggers a push-token update through a throwaway BasePresenter that has
 * no view.
 */
package co.valmera.app.ui.common.jwplayer.updatesubscriberservice;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.utils.ErrorLogger;

/**
 * After a login, subscribes the device to the user's push topics and sends its token to the server.
 * The offline player's reports come here too (PARAM_TYPE 1 a view with the views left, 2 the watching
 * time left, 3 a stop with the last position): each goes to the server's subscriber events.
 */
public class SubscriberUpdateService extends IntentService {
    public SubscriberUpdateService() {
        super("SubscriberUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ValmeraApplication application = (ValmeraApplication) getApplication();
        DataManager dataManager = application.getAppComponent().dataManager();
        // A null intent counts as type -1, so it takes the push-token path.
        int type = intent == null ? -1 : intent.getIntExtra("PARAM_TYPE", -1);
        // For example, type 2 with PARAM_DURATION 90000 posts type 2, contentId, timeStamp and
        // remainingDuration 90000.
        if (type >= 1 && type <= 3) {
            JsonObject body = new JsonObject();
            body.addProperty("type", type);
            body.addProperty("contentId", intent.getStringExtra("PARAM_ID"));
            body.addProperty("timeStamp", intent.getStringExtra("PARAM_TIME_STAMP"));
            // Optional fields are added only when their extra is present, so the 0 defaults are
            // never sent for missing values.
            if (intent.hasExtra("PARAM_COUNT")) body.addProperty("remainingViews", intent.getIntExtra("PARAM_COUNT", 0));
            if (intent.hasExtra("PARAM_DURATION")) body.addProperty("remainingDuration", intent.getLongExtra("PARAM_DURATION", 0));
            if (intent.hasExtra("PARAM_LAST_SEEK")) body.addProperty("lastSeek", intent.getLongExtra("PARAM_LAST_SEEK", 0));
            try {
                // blockingFirst waits on the service's worker thread, so the post completes before
                // onHandleIntent returns.
                dataManager.sendSubscriberUpdate(dataManager.getAccessToken(), body).blockingFirst();
            } catch (RuntimeException e) {
                // Failures are logged and dropped; the update is not retried.
                ErrorLogger.logException(e);
            }
            return;
        }
        // A new CompositeDisposable is made only for this call.
        new BasePresenter<BaseView>(dataManager, application.getAppComponent().schedulerProvider(), new CompositeDisposable())
                .updatePushToken(ValmeraApplication.orgCode);
    }
}
