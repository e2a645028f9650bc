/*
 * Every call only writes to the log, so no profile, push or token reaches CleverTap, and a push
 * listener that is set is dropped.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/** Stand-in for the CleverTap SDK (analytics and push via CleverTap's servers), with the shortened members called: logged. */
public class CleverTapAPI {
    static final String TAG = "CleverTap";

    private static CleverTapAPI instance;

    protected CleverTapAPI() {
    }

    /** The one CleverTap stand-in instance. */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    /** {@code changeCredentials}. */
    public static void g(String accountId, String accountToken) {
        Log.d(TAG, "account " + accountId);
    }

    /** {@code createNotification}. */
    public static void a(Context context, Bundle extras) {
        Log.d(TAG, "push not rendered: " + extras);
    }

    /** {@code pushFcmRegistrationId}. */
    public void a(String fcmToken, boolean register) {
        Log.d(TAG, "push token " + fcmToken + " register=" + register);
    }

    /** {@code onUserLogin}. */
    public void b(Map<String, Object> profile) {
        Log.d(TAG, "profile " + profile);
    }

    public void setCTPushNotificationListener(CTPushNotificationListener listener) {
        // No CleverTap push is ever clicked here, so the listener is never called.
    }

    public void pushNotificationClickedEvent(Bundle extras) {
        Log.d(TAG, "notification clicked: " + extras);
    }
}
