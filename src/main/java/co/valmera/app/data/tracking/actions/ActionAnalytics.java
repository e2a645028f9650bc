/*
 * Forwards the caller's properties to AnalyticsHelper as one event, passing a fresh copy so the
 * helper never holds the caller's own map; the private constructor keeps the class static-only.
 */
package co.valmera.app.data.tracking.actions;

import android.content.Context;

import java.util.HashMap;

import app.analytics.AnalyticsHelper;

/** A user's action (the params' ACTION) on a batch's videos. */
public final class ActionAnalytics {
    private ActionAnalytics() {
    }

    public static void logAction(HashMap<String, Object> properties, Context context) {
        AnalyticsHelper.INSTANCE.trackEvent(context, new HashMap<>(properties));
    }
}
