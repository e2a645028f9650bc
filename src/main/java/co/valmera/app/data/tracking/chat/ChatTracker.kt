/*
 * Sends chat analytics events through AnalyticsHelper: trackChatEvent puts the event name under
 * ACTION, adds source and id only when given, and hands the map on. The overloaded trackEvent with
 * event arguments and chatGroupCreated are other names for trackChatEvent, the map form of
 * trackEvent sends a caller-built map as is, and the string fields are event names callers pass
 * in. @JvmStatic gives Java callers static access without INSTANCE.
 */
package co.valmera.app.data.tracking.chat

import android.content.Context
import app.analytics.AnalyticsHelper

/** The chat screens' analytics events, each with the conversation's source and id when known. */
object ChatTracker {
    /**
     * These are plain vals, not const, so Java reads them through static getters such as
     * getConversationClickEvent() and cannot use them as case labels.
     */
    @JvmStatic val conversationClickEvent = "Chat conversation click"
    @JvmStatic val fabClickEvent = "Chat FAB click"
    @JvmStatic val leaveGroupEvent = "Chat leave group click"
    @JvmStatic val deleteGroupEvent = "Chat delete group click"
    @JvmStatic val groupLeftEvent = "Chat group left"
    @JvmStatic val messageDeletedEvent = "Chat message deleted"
    @JvmStatic val recordingCompletedEvent = "Chat recording completed"
    @JvmStatic val tutorCreatedGroup = "Chat group created by tutor"
    @JvmStatic val facultyCreatedGroup = "Chat group created by faculty"

    @JvmStatic
    fun eventName() = "Chat recipient click"

    @JvmStatic
    fun trackChatEvent(context: Context, event: String, source: Int?, conversationId: Int?) {
        val params = HashMap<String, Any>()
        params["ACTION"] = event
        // A null skips the key rather than storing null: source 2 and no id give ACTION plus
        // conversationSource 2 only.
        source?.let { params["conversationSource"] = it }
        conversationId?.let { params["conversationId"] = it }
        trackEvent(params, context)
    }

    @JvmStatic
    fun trackEvent(context: Context, event: String, source: Int?, conversationId: Int?) = trackChatEvent(context, event, source, conversationId)

    @JvmStatic
    fun chatGroupCreated(context: Context, event: String, source: Int?, conversationId: Int?) = trackChatEvent(context, event, source, conversationId)

    @JvmStatic
    fun trackEvent(params: HashMap<String, Any>, context: Context) = AnalyticsHelper.trackEvent(context, params)
}
