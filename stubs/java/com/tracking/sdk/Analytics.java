package com.tracking.sdk;

import android.util.Log;

/** Stand-in for the event-tracking SDK of AnalyticsHelper, which only reports to its vendor: events go to the log. */
public final class Analytics {
    private Analytics() {
    }

    public static void trackEvent(String eventName) {
        Log.d("Analytics", eventName);
    }
}
