package co.valmera.app.utils

import android.content.Context
import java.util.HashMap

/** Event names and the enums the app stores and sends (yes/no flags, user types, login modes). */
object Analytics {
    enum class YesNo(val value: Int) { NO(0), YES(1) }

    enum class UserType(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }

    enum class UserType2(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }

    enum class LoginMode(val type: Int) { MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1) }

    @JvmStatic
    fun logEvent(context: Context?, eventName: String) {
        AnalyticsManager.getInstance().sendEventNow(eventName, HashMap<String, Any>())
    }

    @JvmStatic
    fun sendEvent(params: Map<String, Any?>, context: Context?) {
        AnalyticsManager.getInstance().sendEventNow(params["ACTION"]?.toString() ?: "", params)
    }

    // The home screens' names for logging an event by its name, and for a screen view.
    @JvmStatic
    fun logEvent(eventName: String) = logEvent(null, eventName)

    @JvmStatic
    fun logUserEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    @JvmStatic
    fun logScreenEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    @JvmStatic
    fun trackEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    @JvmStatic
    fun trackScreenView(params: Map<String, Any?>, context: Context?) = sendEvent(params, context)

    /** The tabs a home shows: [value] is the bottom menu item's id, getName() the server's screen name. */
    enum class HomeTab(val value: Int, private val screen: String) {
        HOME(1001, "SCREEN_HOME"), BATCHES(1002, "SCREEN_BATCHES"), TIMETABLE(1003, "SCREEN_TIMETABLE"),
        CHATS(1004, "SCREEN_CHATS"), REPORTS(1005, "SCREEN_REPORTS"), STORE(1006, "SCREEN_STORE"),
        STORE_OLD(1007, "SCREEN_STORE_OLD"), PROFILE(1008, "SCREEN_PROFILE"), OTHER(1009, "SCREEN_OTHER");

        fun getName(): String = screen

        companion object {
            @JvmStatic
            fun getInstance(value: Int): HomeTab = values().firstOrNull { it.value == value } ?: OTHER

            @JvmStatic
            fun getInstance(screen: String?): HomeTab = values().firstOrNull { it.screen.equals(screen, true) } ?: OTHER
        }
    }

    /** The types of the app's pushes, as their "type" field names them. */
    enum class NotificationType {
        BATCH_REQUEST, SMS_REMINDER, FEES_PAID_ONLINE, PREMIUM_EXPIRY_REMIND, HELP_SUPPORT, HELP_SUPPORT_CHAT,
        NEW_SIGN_UP, BATCH_ANNOUNCEMENT, OFFLINE_PAY, BATCH_ATTENDANCE, CLASS_FEEDBACK, TEST_MARKS, BATCH_TEST,
        BATCH_TIMING, RESOURCE_ADDED;

        val value: String get() = name.lowercase()
    }

    /** The chat pushes' types. */
    enum class ChatNotificationType {
        NEW_MESSAGE;

        val value: String get() = name.lowercase()
    }

    // Notifications (A16): the upload service's events, and the help video of the notification panel (value: the
    // help video's "type").
    @JvmStatic
    fun trackEvent(eventName: String) = logEvent(null, eventName)

    enum class HelpVideoType(val value: String) { NOTIFICATION_BOTTOM("notification_bottom") }
}
