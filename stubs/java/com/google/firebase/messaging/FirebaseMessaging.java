package com.google.firebase.messaging;

import android.util.Log;

/** Stand-in for Firebase Cloud Messaging topic subscriptions (kept on Firebase's servers): logged. */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TAG = "FirebaseMessaging";

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing and only logs, where Firebase returns a Task and subscribes on its servers.
     */
    public void subscribeToTopic(String topic) {
        Log.d(TAG, "subscribe " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.d(TAG, "unsubscribe " + topic);
    }
}
