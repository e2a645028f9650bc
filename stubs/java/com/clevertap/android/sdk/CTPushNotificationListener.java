package com.clevertap.android.sdk;

import java.util.HashMap;

/** Stand-in for CleverTap's push-click listener. */
public interface CTPushNotificationListener {
    void onNotificationClickedPayloadReceived(HashMap<String, Object> payload);
}
