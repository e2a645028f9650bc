package m.i;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's shortened {@code FacebookSdk} (reports to Facebook only): logged. */
public final class e {
    private e() {
    }

    /** {@code sdkInitialize}. */
    public static void d(Context context) {
        Log.d("FacebookSdk", "initialize");
    }

    /** An on/off SDK setting (auto-logging of app events). */
    public static void a(boolean enabled) {
        Log.d("FacebookSdk", "auto logging " + enabled);
    }
}
