/*
 * Sends fee-payment clicks to AnalyticsHelper: send widens the caller's String map into a new
 * HashMap<String, Any> and sets ACTION, overwriting any ACTION in props.
 */
package co.valmera.app.data.analytics.payments

import android.content.Context
import app.analytics.AnalyticsHelper

/** Analytics events of a student's or parent's fee payment (A23): paying an instalment in full or by EzCred EMI. */
object PayFeeEventTracker {
    @JvmStatic
    fun logPayFeesClicked(context: Context, props: HashMap<String, String>) = send(context, "Pay fees click", props)

    @JvmStatic
    fun logPayWithEzCredClicked(context: Context, props: HashMap<String, String>) = send(context, "Pay with EzCred click", props)

    private fun send(context: Context, action: String, props: HashMap<String, String>) {
        // The copy leaves the caller's map unchanged, so it can be reused for the next click.
        val params = HashMap<String, Any>(props)
        params["ACTION"] = action
        AnalyticsHelper.trackEvent(context, params)
    }
}
