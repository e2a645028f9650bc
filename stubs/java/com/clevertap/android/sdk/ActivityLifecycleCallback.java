/*
 * register only logs, so no session is tracked.
 */
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

/** Stand-in for CleverTap's activity-lifecycle tracking (sessions reported to CleverTap): logged. */
public final class ActivityLifecycleCallback {
    private ActivityLifecycleCallback() {
    }

    public static void register(Application application) {
        Log.d(CleverTapAPI.TAG, "lifecycle callback not registered");
    }
}
