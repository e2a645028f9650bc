package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for Firebase Analytics (reports to Firebase only): user properties are logged. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Only logged here; Firebase Analytics would send properties and events to Firebase.
     */
    public void setUserProperty(String name, String value) {
        Log.d("FirebaseAnalytics", name + "=" + value);
    }

    public void logEvent(String name, android.os.Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
