package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

/** Stand-in for the Intercom SDK (support chat on Intercom's servers): logged; the messenger screens are not available. */
public final class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        Log.d(TAG, "initialize " + appId);
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.d(TAG, "register " + registration);
    }

    public void updateUser(UserAttributes attributes) {
        Log.d(TAG, "update " + attributes);
    }

    public void logout() {
        Log.d(TAG, "logout");
    }

    /**
     * Only logs, here and in the composer below; Intercom's SDK opens these messenger screens.
     */
    public void displayMessenger() {
        Log.d(TAG, "messenger not available");
    }

    public void displayMessageComposer(String initialMessage) {
        Log.d(TAG, "composer not available: " + initialMessage);
    }
}
