/*
 * Sends notification-panel and course-store events through the top-level AnalyticsHelper, written
 * out in full because the nested AnalyticsHelper hides that name.
 */
package app.analytics

import android.content.Context

/** The notification bell's analytics event, through [AnalyticsHelper]. */
object EventTracker3 {
    object AnalyticsTracker {
        @JvmStatic
        fun logNotificationPanelClick(context: Context, params: HashMap<String, Any>) {
            // Copied so that the ACTION below is not written into the caller's map.
            val event = HashMap(params)
            event["ACTION"] = "Notification panel click"
            app.analytics.AnalyticsHelper.trackEvent(context, event)
        }
    }

    // The course store (A20): its events, through [AnalyticsHelper].
    @JvmStatic
    fun sendEvent(context: Context, params: HashMap<String, Any>) = app.analytics.AnalyticsHelper.trackEvent(context, params)

    object AnalyticsHelper {
        // Passes the caller's map on as it is, so the caller's own ACTION names the event.
        @JvmStatic
        fun track(context: Context, params: HashMap<String, Any>) = app.analytics.AnalyticsHelper.trackEvent(context, params)
    }
}
