/*
 * Passes the caller's params map straight to AnalyticsHelper.trackEvent and adds no ACTION of its
 * own.
 */
package app.analytics

import android.content.Context

/** Logs an event whose name is the params' ACTION, with the params and the user's properties. */
object AnalyticsHelper2 {
    fun logEvent(params: HashMap<String, Any>, context: Context) = AnalyticsHelper.trackEvent(context, params)
}
