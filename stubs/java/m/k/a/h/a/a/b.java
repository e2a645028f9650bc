package m.k.a.h.a.a;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import m.k.a.h.a.i.e;

/** Stand-in for Play Core's {@code AppUpdateManager} (asks the Play Store): reports no update and starts no flow. */
public final class b {
    private static final String TAG = "AppUpdateManager";

    b() {
    }

    /** {@code registerListener}: no install state ever changes. */
    public void a(m.k.a.h.a.c.b listener) {
    }

    /** {@code unregisterListener}. */
    public void b(m.k.a.h.a.c.b listener) {
    }

    /** {@code getAppUpdateInfo}: completes at once with "no update available". */
    public e<a> b() {
        return new e<>(new a());
    }

    /** {@code startUpdateFlowForResult}: there is no update, so no flow starts. */
    public boolean a(a info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        Log.d(TAG, "no update flow to start");
        return false;
    }

    /** {@code completeUpdate}: nothing was downloaded. */
    public void a() {
        Log.d(TAG, "no downloaded update to install");
    }
}
