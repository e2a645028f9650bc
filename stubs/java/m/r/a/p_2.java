package m.r.a;

import android.content.Context;
import android.util.Log;

import java.util.List;

import m.r.a.z.a;

/** Stand-in for the Survicate SDK's {@code Survicate} (surveys from Survicate's servers): logged; no survey is shown. */
public final class p_2 {
    private static final String TAG = "Survicate";

    private p_2() {
    }

    /** {@code init}. */
    public static void a(Context context) {
        Log.d(TAG, "init");
    }

    /** {@code setUserTraits}. */
    public static void a(List<a> traits) {
        Log.d(TAG, "user traits " + traits);
    }

    /** {@code enterScreen}. */
    public static void a(String screen) {
        Log.d(TAG, "screen " + screen);
    }

    /** {@code invokeEvent}. */
    public static void b(String event) {
        Log.d(TAG, "event " + event);
    }

    /** {@code reset}. */
    public static void b() {
        Log.d(TAG, "reset");
    }
}
