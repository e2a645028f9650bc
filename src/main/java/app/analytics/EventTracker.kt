/*
 * Forwards events to the top-level AnalyticsHelper, always on a copy of the params, so the
 * caller's ACTION names the event. trackCourseEvent and track also drop null values.
 */
package app.analytics

import android.content.Context

/** Sends an event whose name is the params' ACTION, through [AnalyticsHelper]. */
object EventTracker {
    /**
     * Exposes the object itself as a static field for Java callers.
     */
    @JvmField
    val analyticsTracker = this

    fun trackEvent(params: HashMap<String, Any>, context: Context) = app.analytics.AnalyticsHelper.trackEvent(context, HashMap(params))

    // Tests tab (A09): an event named by the params' ACTION.
    object AnalyticsTracker {
        @JvmStatic
        fun trackEvent(params: HashMap<String, Any>, context: Context) = EventTracker.trackEvent(params, context)
    }

    // Checkout (A07): course purchase events, named by their ACTION.
    object AnalyticsHelper {
        /**
         * The nested name hides the top-level AnalyticsHelper, so the full package path is needed;
         * the !! cannot fail because filterValues has already removed the nulls.
         */
        fun trackCourseEvent(context: Context, params: HashMap<String, Any?>) =
            app.analytics.AnalyticsHelper.trackEvent(context, HashMap(params.filterValues { it != null }.mapValues { it.value!! }))
    }

    /** An event (the params' ACTION) from the batch screens (A04, A05). */
    fun track(params: Map<String, Any?>, context: Context) = app.analytics.AnalyticsHelper.trackEvent(context, HashMap(params.filterValues { it != null }.mapValues { it.value!! }))
}
