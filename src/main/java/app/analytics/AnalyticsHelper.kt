/*
 * Collects user properties from the app's private shared preferences and string resources, and
 * sends events to the tracking SDK as one string. trackEvent merges a caller's params with those
 * properties and logs them; track and the two-argument logEvent only delegate to it.
 */
package app.analytics

import android.content.Context
import co.valmera.gca.R
import co.valmera.app.ui.common.utils.StringUtils
import com.tracking.sdk.Analytics

object AnalyticsHelper {

    fun getUserProperties(ctx: Context): HashMap<String, Any> {
        val sharedPref = ctx.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
        val params = HashMap<String, Any>()
        params["ORG ID"] = ctx.resources.getString(R.string.valmera_org_id)
        params["ORG CODE"] = ctx.resources.getString(R.string.valmera_org_code)
        // Missing integer preferences read as -1 and missing dates as an empty string, so every
        // key is always present.
        params["USER TYPE"] = sharedPref.getInt("PREF_KEY_CURRENT_USER_TYPE", -1)
        params["PREMIUM STATUS"] = sharedPref.getInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", -1)
        params["ORG CREATED DATE"] = sharedPref.getString("PREF_KEY_ORG_CREATED_DATE", null).orEmpty()
        params["USER CREATED DATE"] = sharedPref.getString("PREF_KEY_USER_CREATED_DATE", null).orEmpty()
        params["APP USAGE START DATE"] = sharedPref.getString("PREF_KEY_APP_USAGE_START_DATE", null).orEmpty()
        params["SIGNED UP COUNT"] = sharedPref.getInt("PREF_KEY_SIGNED_UP_COUNT", -1)

        // The user ID is added only when StringUtils.isTypeStudent rejects the stored user type.
        if (!StringUtils.isTypeStudent(sharedPref.getInt("PREF_KEY_CURRENT_USER_TYPE", -1))) {
            params["USER ID"] =   sharedPref.getInt("PREF_KEY_CURRENT_USER_ID", -1)
        }
        return params
    }


    fun logEvent(eventName: String) {
        Analytics.trackEvent(eventName)
    }

    /** Logs the params' ACTION as an event, with the params and the user's properties attached. */
    fun trackEvent(ctx: Context, params: HashMap<String, Any>) {
        // This changes the caller's map, and property keys replace any caller entries with the
        // same name.
        params.putAll(getUserProperties(ctx))
        // For params {ACTION=Open}, the logged string is "Open " followed by the merged map's
        // toString; HashMap entry order is not fixed.
        logEvent("${params["ACTION"]} $params")
    }

    // The course store (A20): other names its screens log an event by.
    fun track(ctx: Context, params: HashMap<String, Any>) = trackEvent(ctx, params)

    fun logEvent(ctx: Context, params: HashMap<String, Any>) = trackEvent(ctx, params)
}
