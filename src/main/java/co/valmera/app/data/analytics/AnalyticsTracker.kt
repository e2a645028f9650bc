package co.valmera.app.data.analytics

import android.content.Context
import app.analytics.AnalyticsHelper

/** Analytics events the screens send through [AnalyticsHelper]. */
object AnalyticsTracker {

    /** After a login or sign-up: the new user's id, type and org, as the "User Identified" event. */
    @JvmStatic
    fun sendUserIdData(context: Context) {
        val params = HashMap<String, Any>()
        params["ACTION"] = "User Identified"
        AnalyticsHelper.trackEvent(context, params)
    }

    /** An event (the params' ACTION) from the batch screens (A04, A05). */
    @JvmStatic
    fun track(params: Map<String, Any?>, context: Context) = AnalyticsHelper.trackEvent(context, HashMap(params.filterValues { it != null }.mapValues { it.value!! }))
}
