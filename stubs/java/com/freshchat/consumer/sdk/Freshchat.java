/*
 * Nothing reaches Freshchat: the user lives only in memory until resetUser, no push is ever
 * recognised or handled, and conversations are logged instead of opened.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/** Stand-in for the Freshchat SDK (support chat on Freshchat's servers): the user is kept in memory, the rest logged. */
public final class Freshchat {
    private static final String TAG = "Freshchat";
    private static Freshchat instance;

    private FreshchatUser user = new FreshchatUser();

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public static void resetUser(Context context) {
        getInstance(context).user = new FreshchatUser();
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return false;
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Log.d(TAG, "push not handled");
    }

    public void init(FreshchatConfig config) {
        Log.d(TAG, "init");
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        Log.d(TAG, "user properties " + properties);
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
    }

    public void setPushRegistrationToken(String token) {
        Log.d(TAG, "push token " + token);
    }

    // Profiles (A07): coins are redeemed through support conversations.
    public static void showConversations(Context context, ConversationOptions options) {
        Log.d(TAG, "conversations not available: " + options);
    }
}
