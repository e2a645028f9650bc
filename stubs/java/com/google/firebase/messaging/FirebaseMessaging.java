package com.google.firebase.messaging;

import android.util.Log;

/** Stand-in for Firebase Cloud Messaging topic subscriptions (kept on Firebase's servers): logged. */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TAG = "FirebaseMessaging";

    private FirebaseMessaging() {
    }

    /** {@code getInstance}. */
    public static FirebaseMessaging b() {
        return INSTANCE;
    }

    /** {@code subscribeToTopic}. */
    public void a(String topic) {
        Log.d(TAG, "subscribe " + topic);
    }

    /** {@code unsubscribeFromTopic}. */
    public void b(String topic) {
        Log.d(TAG, "unsubscribe " + topic);
    }
}
