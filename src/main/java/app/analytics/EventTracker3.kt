package app.analytics

import android.content.Context

/** The notification bell's analytics event, through [AnalyticsHelper]. */
object EventTracker3 {
    object AnalyticsTracker {
        @JvmStatic
        fun logNotificationPanelClick(context: Context, params: HashMap<String, Any>) {
            val event = HashMap(params)
            event["ACTION"] = "Notification panel click"
            AnalyticsHelper.trackEvent(context, event)
        }
    }
}
