/*
 * Each method names a fee-record event and builds a fresh map for it, which track stamps with
 * ACTION and sends.
 */
package app.analytics

import android.content.Context

/** The fee record screens' analytics events, through [AnalyticsHelper]. */
object EventTracker2 {
    @JvmStatic
    fun trackFeeRecordScreen(context: Context) = track(context, "Fee record screen", HashMap())

    @JvmStatic
    fun trackFeeRecordNext(context: Context) = track(context, "Fee record next", HashMap())

    @JvmStatic
    fun trackEmiSchemesClicked(context: Context, source: String) = track(context, "EMI schemes click", hashMapOf("source" to source))

    /**
     * Copied into a new map so that track's ACTION write never lands in the caller's map, and so
     * the String values fit the Any map.
     */
    @JvmStatic
    fun trackInstalmentsSaved(context: Context, params: HashMap<String, String>) = track(context, "Instalments saved", HashMap(params))

    @JvmStatic
    fun trackFeeRecordDeleted(context: Context, ezEMIActive: Int) = track(context, "Fee record deleted", hashMapOf("ezEMIActive" to ezEMIActive))

    @JvmStatic
    fun trackFeeStructureDeleted(context: Context, ezEMIAllowed: Int) = track(context, "Fee structure deleted", hashMapOf("ezEMIAllowed" to ezEMIAllowed))

    private fun track(context: Context, action: String, props: HashMap<String, Any>) {
        // Writes into the map it is given; every caller here passes a new one.
        props["ACTION"] = action
        AnalyticsHelper.trackEvent(context, props)
    }
}
