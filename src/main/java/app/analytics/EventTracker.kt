package app.analytics

import android.content.Context

/** Sends an event whose name is the params' ACTION, through [AnalyticsHelper]. */
object EventTracker {
    @JvmField
    val analyticsTracker = this

    fun trackEvent(params: HashMap<String, Any>, context: Context) = AnalyticsHelper.trackEvent(context, HashMap(params))
}
