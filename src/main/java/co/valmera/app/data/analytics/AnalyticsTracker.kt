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

    // Profiles and checkout (A07): profile actions about a user, and how a payment ended.
    @JvmStatic
    fun trackEvent(context: Context, props: HashMap<String, Any>, userId: Int) {
        val params = HashMap<String, Any>(props)
        params["profileUserId"] = userId
        AnalyticsHelper.trackEvent(context, params)
    }

    @JvmStatic
    fun trackPaymentStatus(context: Context, props: HashMap<String, Any>) {
        val params = HashMap<String, Any>(props)
        params["ACTION"] = "Payment Status"
        AnalyticsHelper.trackEvent(context, params)
    }
}
