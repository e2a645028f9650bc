/*
 * Sends the add-button event as the caller's properties plus a fixed ACTION value, through
 * AnalyticsHelper; the class holds only static methods.
 */
package co.valmera.app.data.tracking.batches;

import android.content.Context;

import java.util.HashMap;

import app.analytics.AnalyticsHelper;

/** The batch screens' events. */
public final class BatchAnalytics {
    private BatchAnalytics() {
    }

    /** The videos tab's add button. */
    public static void logAddClicked(Context context, HashMap<String, Object> properties) {
        // Copying first keeps the put off the caller's map, and an ACTION already among the
        // properties is replaced.
        HashMap<String, Object> params = new HashMap<>(properties);
        params.put("ACTION", "Batch add clicked");
        AnalyticsHelper.INSTANCE.trackEvent(context, params);
    }
}
