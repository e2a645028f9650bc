package io.intercom.android.sdk.push;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for Intercom's push client: the token is logged, and no push is treated as Intercom's. */
public final class IntercomPushClient {
    private static final String TAG = "IntercomPushClient";

    public void sendTokenToIntercom(Context context, String token) {
        Log.d(TAG, "token " + token);
    }

    public boolean isIntercomPush(Map<String, String> data) {
        // Always false, where Intercom's client recognises its own push payloads.
        return false;
    }

    public void handlePush(Context context, Map<String, String> data) {
        Log.d(TAG, "push not handled: " + data);
    }
}
