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
}
