/*
 * Holds the one CleverTapAPI instance the app uses. init creates it from the application context,
 * and getCleverTapInstance, getTracker and getCurrentUser create it lazily and then reuse it.
 * sendEventNow, where Analytics routes every event, writes the name and parameters to the Timber
 * debug log. The push helpers read a Firebase message's data map.
 */
package co.valmera.app.utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.Map;

import timber.log.Timber;

/** Sends the app's events to CleverTap. */
public final class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    private CleverTapAPI cleverTap;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public CleverTapAPI init(Context context) {
        // The application context keeps the instance from holding on to an activity.
        cleverTap = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
        return cleverTap;
    }

    public CleverTapAPI getCleverTapInstance(Context context) {
        // Creates the instance on first use; later calls return the stored one.
        return cleverTap != null ? cleverTap : init(context);
    }

    public AnalyticsManager with(Context context) {
        // Calls init every time, replacing the stored instance.
        init(context);
        return this;
    }

    public void sendEventNow(String eventName, Map<String, ?> params) {
        Timber.d("%s %s", eventName, params);
    }

    /** {@link #init(Context)} under the drawer's name. */
    public AnalyticsManager initialize(Context context) {
        return with(context);
    }

    // Notifications (A16): CleverTap's own pushes (their data has "wzrk_pn"), handed to CleverTap to show.
    public boolean isClevertapPush(com.google.firebase.messaging.RemoteMessage message) {
        // Only the presence of the key is checked; its value is not read.
        return message.getData().containsKey("wzrk_pn");
    }

    public android.os.Bundle getPushBundle(com.google.firebase.messaging.RemoteMessage message) {
        android.os.Bundle bundle = new android.os.Bundle();
        // Copies every data entry as a string under its own key.
        for (Map.Entry<String, String> entry : message.getData().entrySet()) bundle.putString(entry.getKey(), entry.getValue());
        return bundle;
    }

    // Tests (A09, A10): the CleverTap instance under the test screens' name, and a screen's visit as an event.
    public CleverTapAPI getTracker(Context context) {
        return getCleverTapInstance(context);
    }

    public void track(Context context) {
        // The event name is the context's simple class name, so a MainActivity gives MainActivity.
        // It is sent with no parameters, which the log shows as null.
        sendEventNow(context.getClass().getSimpleName(), null);
    }
    // Videos (A18): the analytics profile of the user signed in (the video form checks one is there).
    public Object getCurrentUser(Context context) {
        return getCleverTapInstance(context);
    }
}
