package m.i.t;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

/** Stand-in for the Facebook SDK's shortened {@code AppEventsLogger}: {@code a(app)} is activateApp. */
public final class g {
    private g() {
    }

    public static void a(Application application) {
        AppEventsLogger.activateApp(application);
    }
}
