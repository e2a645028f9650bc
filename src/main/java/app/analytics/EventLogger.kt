/*
 * Turns home-screen and notification taps into analytics events: each method names an action and
 * hands a params map to AnalyticsHelper.trackEvent under the "ACTION" key. The nested
 * AnalyticsTracker copies the params as they are, while the outer object's log drops null values
 * first, and trackEvent forwards a copy with whatever ACTION the caller set. No path changes the
 * caller's map. Because ACTION is written after copying, a caller's own ACTION is replaced by the
 * method's name.
 */
package app.analytics

import android.content.Context

/** The home screens' analytics events (drawer, tabs, FAB, toolbar), sent through [AnalyticsHelper]. */
object EventLogger {
    /**
     * Gives Java callers the nested tracker as a static field, so they can reach its non-static
     * methods through EventLogger.analyticsTracker.
     */
    @JvmField
    val analyticsTracker = AnalyticsTracker

    object AnalyticsTracker {
        @JvmStatic
        fun trackDrawerOpened(context: Context, params: HashMap<String, Any>) = send(context, "Drawer opened", params)

        fun logFabClick(context: Context, params: HashMap<String, Any>) = send(context, "FAB click", params)

        fun logBottomTabClick(context: Context, params: HashMap<String, Any>) = send(context, "Bottom tab click", params)

        fun logCollateralClick(context: Context, params: HashMap<String, Any>) = send(context, "Marketing collateral click", params)

        /**
         * Sends an event that carries nothing but its ACTION, which is the name the caller gives.
         */
        fun logNavClick(context: Context, eventName: String) = send(context, eventName, HashMap())

        private fun send(context: Context, action: String, params: HashMap<String, Any>) {
            // The map is copied so that writing ACTION leaves the caller's map untouched; a map
            // reused for several events never picks up a stale ACTION.
            val event = HashMap(params)
            event["ACTION"] = action
            AnalyticsHelper.trackEvent(context, event)
        }

        // Notifications (A16): pushes and the notification screens.
        @JvmStatic
        fun trackPush(context: Context, params: HashMap<String, Any>) = send(context, "Push received", params)

        fun trackNotificationTabChange(context: Context, params: HashMap<String, Any>) = send(context, "Notification tab change", params)

        fun trackCreateNotificationClick(context: Context, params: HashMap<String, Any>) = send(context, "Create notification click", params)

        fun trackNotificationSent(context: Context, params: HashMap<String, Any>) = send(context, "Notification sent", params)

        fun trackNotificationDetails(context: Context, params: HashMap<String, Any>) = send(context, "Notification details", params)

        fun trackAddImageClicked(context: Context, params: HashMap<String, Any>) = send(context, "Notification add image", params)

        fun trackScheduleToggled(context: Context, params: HashMap<String, Any>) = send(context, "Notification schedule toggle", params)

        fun trackLandingScreenClicked(context: Context, params: HashMap<String, Any>) = send(context, "Landing screen click", params)

        fun trackAddRecipientClicked(context: Context, params: HashMap<String, Any>) = send(context, "Add recipient click", params)

        fun trackSendSmsClicked(context: Context, params: HashMap<String, Any>) = send(context, "Notification send SMS click", params)

        fun trackClearSelections(context: Context, params: HashMap<String, Any>) = send(context, "Recipients cleared", params)

        fun trackRecipientSelected(context: Context, params: HashMap<String, Any>) = send(context, "Recipient selected", params)

        fun trackViewAll(context: Context, params: HashMap<String, Any>) = send(context, "Recipients view all", params)
    }

    fun trackNotificationDeleted(context: Context, params: HashMap<String, Any>) = log(context, "Notification deleted", params)

    fun trackNotificationEdited(context: Context, params: HashMap<String, Any>) = log(context, "Notification edit click", params)

    /**
     * Takes nullable values, which log leaves out, so {"screen": null, "id": 4} goes out as {"id":
     * 4, "ACTION": "Landing screen selected"}.
     */
    fun logLandingScreenSelected(context: Context, params: HashMap<String, Any?>) = log(context, "Landing screen selected", params)

    /**
     * Builds a new map of only the non-null entries, so the event never holds a null value and the
     * caller's map is not changed.
     */
    private fun log(context: Context, action: String, params: Map<String, Any?>) {
        val event = HashMap<String, Any>()
        params.forEach { (key, value) -> if (value != null) event[key] = value }
        // Set after the copy so that the method's action wins over any ACTION key in params.
        event["ACTION"] = action
        AnalyticsHelper.trackEvent(context, event)
    }

    // Batches and batch details (A04, A05): the events of the batch screens, each under its action name.
    fun trackEvent(context: Context, params: HashMap<String, Any>) = AnalyticsHelper.trackEvent(context, HashMap(params))

    /**
     * Unlike trackEvent above, this method and the batch methods after it go through log, so they
     * drop null values.
     */
    fun trackSettingsClick(context: Context, params: HashMap<String, Any>) = log(context, "Batch settings click", params)

    fun logAddFaculty(context: Context, params: HashMap<String, Any>) = log(context, "Add faculty click", params)

    fun logAddStudentClick(context: Context, params: HashMap<String, Any>) = log(context, "Add student click", params)

    fun logEditBatchClick(context: Context, params: HashMap<String, Any>) = log(context, "Edit batch click", params)

    fun logAttendanceClick(context: Context, params: HashMap<String, Any>) = log(context, "Attendance click", params)

    fun logReorderTabs(context: Context, params: HashMap<String, Any>) = log(context, "Reorder tabs click", params)

    /**
     * Only records the tap; nothing here deletes or changes a batch.
     */
    fun logDelete(context: Context, params: HashMap<String, Any>) = log(context, "Delete batch click", params)

    fun logDuplicate(context: Context, params: HashMap<String, Any>) = log(context, "Duplicate batch click", params)

    fun logEditInfo(context: Context, params: HashMap<String, Any>) = log(context, "Edit batch info click", params)

    fun logEditTimings(context: Context, params: HashMap<String, Any>) = log(context, "Edit batch timings click", params)
}
