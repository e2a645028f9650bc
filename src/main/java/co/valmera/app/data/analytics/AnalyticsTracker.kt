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

    // Enquiries (A25): list actions (open, select, sort, tools) and filter choices, each with its properties.
    @JvmStatic
    fun logEnquiryClicked(context: Context, props: HashMap<String, Any>) = send(context, "Enquiry Clicked", props)

    @JvmStatic
    fun logEnquirySelected(context: Context, props: HashMap<String, Any>) = send(context, "Enquiry Selected", props)

    @JvmStatic
    fun logEnquirySort(context: Context, props: HashMap<String, Any>) = send(context, "Enquiry Sort", props)

    @JvmStatic
    fun logEnquiryUtil(context: Context, props: HashMap<String, Any>) = send(context, "Enquiry Util", props)

    fun sendFilterValueEvent(context: Context, props: HashMap<String, Any>) = send(context, "Enquiry Filter Value", props)

    fun sendFilterUtilsEvent(context: Context, props: HashMap<String, Any>) = send(context, "Enquiry Filter Util", props)

    private fun send(context: Context, action: String, props: HashMap<String, Any>) {
        val params = HashMap<String, Any>(props)
        params["ACTION"] = action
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

    /** An event (the params' ACTION) from the batch screens (A04, A05). */
    @JvmStatic
    fun track(params: Map<String, Any?>, context: Context) = AnalyticsHelper.trackEvent(context, HashMap(params.filterValues { it != null }.mapValues { it.value!! }))

    // Live classes (A19): an event (the params' ACTION) of the go-live form.
    @JvmStatic
    fun trackEvent(params: HashMap<String, Any>, context: Context) = AnalyticsHelper.trackEvent(context, HashMap(params))

    // Tests (A09): the test wizard's name for the same.
    @JvmStatic
    fun sendEvent(params: HashMap<String, Any>, context: Context) = trackEvent(params, context)
    // Fees and payments (A23): the payments screen's menu and tabs, and the fee lists' actions (the tab's name in tabName).
    @JvmStatic
    fun trackAddFeeRecordClick(context: Context, props: HashMap<String, Any>) = send(context, "Add fee record click", props)

    @JvmStatic
    fun trackPaymentSettingsClick(context: Context, props: HashMap<String, Any>) = send(context, "Payment settings click", props)

    @JvmStatic
    fun trackPaymentTabChange(context: Context, props: HashMap<String, Any>) = send(context, "Payment tab change", props)

    @JvmStatic
    fun logFilterClicked(context: Context, props: HashMap<String, Any>) = send(context, "Payment filter click", props)

    @JvmStatic
    fun logTransactionClicked(context: Context, props: HashMap<String, Any>) = send(context, "Payment transaction click", props)

    @JvmStatic
    fun logEditClicked(context: Context, props: HashMap<String, Any>) = send(context, "Payment edit click", props)

    @JvmStatic
    fun logRecordPaymentClicked(context: Context, props: HashMap<String, Any>) = send(context, "Record payment click", props)

    @JvmStatic
    fun logSendReminderClicked(context: Context, props: HashMap<String, Any>) = send(context, "Send reminder click", props)
}
