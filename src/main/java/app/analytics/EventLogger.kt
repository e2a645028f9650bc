package app.analytics

import android.content.Context

/** The home screens' analytics events (drawer, tabs, FAB, toolbar), sent through [AnalyticsHelper]. */
object EventLogger {
    @JvmField
    val analyticsTracker = AnalyticsTracker

    object AnalyticsTracker {
        @JvmStatic
        fun trackDrawerOpened(context: Context, params: HashMap<String, Any>) = send(context, "Drawer opened", params)

        fun logFabClick(context: Context, params: HashMap<String, Any>) = send(context, "FAB click", params)

        fun logBottomTabClick(context: Context, params: HashMap<String, Any>) = send(context, "Bottom tab click", params)

        fun logCollateralClick(context: Context, params: HashMap<String, Any>) = send(context, "Marketing collateral click", params)

        fun logNavClick(context: Context, eventName: String) = send(context, eventName, HashMap())

        private fun send(context: Context, action: String, params: HashMap<String, Any>) {
            val event = HashMap(params)
            event["ACTION"] = action
            AnalyticsHelper.trackEvent(context, event)
        }
    }
}
