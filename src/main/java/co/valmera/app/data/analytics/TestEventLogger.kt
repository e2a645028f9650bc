/*
 * Sends the tests tab's events through AnalyticsHelper, each as a copy of the caller's params with
 * ACTION set to one of two fixed names.
 */
package co.valmera.app.data.analytics

import android.content.Context

/** The tests tab's events: a test viewed or attempted, and the assign-test flow started (with its source). */
class TestEventLogger {
    companion object {
        fun sendEvent(context: Context, params: HashMap<String, Any>) = send(context, "Test action", params)

        fun sendEventWithSource(context: Context, params: HashMap<String, Any>) = send(context, "Assign test flow", params)

        private fun send(context: Context, action: String, params: HashMap<String, Any>) {
            // Copied so the caller's map gains no ACTION key.
            val event = HashMap(params)
            event["ACTION"] = action
            app.analytics.AnalyticsHelper.trackEvent(context, event)
        }
    }
}
