/*
 * One injected instance stays silent until initialize is called. After that, attach and logEvent
 * write debug lines through Timber, naming the activity's class or the event and its params.
 */
package co.valmera.app.data.analytics.uxcam;

import android.app.Activity;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/** Session recording for orgs that turn it on; UXCam only reports to its vendor, so here it logs. */
@Singleton
public class UxCamTracker {
    /**
     * False until initialize; nothing here sets it back.
     */
    private boolean started;

    @Inject
    public UxCamTracker() {
    }

    public void initialize() {
        started = true;
    }

    public void attach(Activity activity) {
        if (started) Timber.d("UXCam screen %s", activity.getClass().getSimpleName());
    }

    public void logEvent(String event, Map<String, ?> params) {
        if (started) Timber.d("UXCam %s %s", event, params);
    }
}
