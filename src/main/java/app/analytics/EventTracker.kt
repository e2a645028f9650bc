package app.analytics

import android.content.Context

/** Sends an event whose name is the params' ACTION, through [AnalyticsHelper]. */
object EventTracker {
    @JvmField
    val analyticsTracker = this

    fun trackEvent(params: HashMap<String, Any>, context: Context) = AnalyticsHelper.trackEvent(context, HashMap(params))

    /** An event (the params' ACTION) from the batch screens (A04, A05). */
    fun track(params: Map<String, Any?>, context: Context) = AnalyticsHelper.trackEvent(context, HashMap(params.filterValues { it != null }.mapValues { it.value!! }))
}
