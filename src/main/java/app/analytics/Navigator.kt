/*
 * Sends a named composer event; null params become an empty map, and the event name always
 * overwrites ACTION.
 */
package app.analytics

import android.content.Context

/** The composer's named events (an announcement or a broadcast sent), sent through [AnalyticsHelper]. */
object Navigator {
    /**
     * These are the names to pass as trackEvent's event argument.
     */
    val announcementEvent = "Announcement sent"
    val broadcastEvent = "Broadcast sent"

    fun trackEvent(context: Context, event: String, params: HashMap<String, Any>?, userId: Int?) {
        val props = HashMap(params ?: HashMap())
        props["ACTION"] = event
        AnalyticsHelper.trackEvent(context, props)
    }
}
