/*
 * Groups the app's event calls and its shared enums and constants in one object. Every logging
 * method ends in logEvent or sendEvent, and both hand the event to AnalyticsManager.sendEventNow.
 * logEvent passes an empty parameter map; sendEvent passes the caller's map and takes the name
 * from its ACTION entry. The many differently named methods forward the same way. The enums carry
 * the numbers and strings used outside the app through value or getName, not through their own
 * names or ordinals, except where getIndex exposes the ordinal.
 */
package co.valmera.app.utils

import android.content.Context
import java.util.HashMap

/** Event names and the enums the app stores and sends (yes/no flags, user types, login modes). */
object Analytics {
    /**
     * NO is 0 and YES is 1.
     */
    enum class YesNo(val value: Int) { NO(0), YES(1) }

    enum class UserType(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }

    /**
     * Same numbers as UserType but a separate type, so constants of the two types can be compared
     * only by value.
     */
    enum class UserType2(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }

    enum class LoginMode(val type: Int) { MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1) }

    /**
     * Sends the name at once with a new, empty parameter map.
     */
    @JvmStatic
    fun logEvent(context: Context?, eventName: String) {
        AnalyticsManager.getInstance().sendEventNow(eventName, HashMap<String, Any>())
    }

    @JvmStatic
    fun sendEvent(params: Map<String, Any?>, context: Context?) {
        // The event name is the text of the ACTION entry, or an empty string when the map has
        // none. The whole map, ACTION included, goes along as the parameters.
        AnalyticsManager.getInstance().sendEventNow(params["ACTION"]?.toString() ?: "", params)
    }

    // The home screens' names for logging an event by its name, and for a screen view.
    @JvmStatic
    fun logEvent(eventName: String) = logEvent(null, eventName)

    /**
     * This wrapper, and the others like it below, pass their arguments to logEvent unchanged.
     */
    @JvmStatic
    fun logUserEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    @JvmStatic
    fun logScreenEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    // Attendance and announcements (A08, A13): an event by its name, and the tutor's "mark all present" choice
    // on the attendance sheet (YES: unmarked students start present).
    @JvmStatic
    fun logContextEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    @JvmField
    var markAllAttendance = YesNo.NO

    @JvmStatic
    fun trackEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    /**
     * Adding the pair builds a new map with ACTION set to this name, replacing any ACTION the
     * caller put in. The caller's map is left as it was.
     */
    @JvmStatic
    fun logChapterSelected(context: Context?, params: Map<String, Any?>) = sendEvent(params + ("ACTION" to "Chapter selected"), context)

    @JvmStatic
    fun logTopicPreviewed(context: Context?, params: Map<String, Any?>) = sendEvent(params + ("ACTION" to "Topic previewed"), context)

    @JvmStatic
    fun logClick(context: Context?, eventName: String) = logEvent(context, eventName)

    /**
     * Without an ACTION entry in params the event goes out with an empty name.
     */
    @JvmStatic
    fun trackScreenView(params: Map<String, Any?>, context: Context?) = sendEvent(params, context)

    /** The tabs a home shows: [value] is the bottom menu item's id, getName() the server's screen name. */
    enum class HomeTab(val value: Int, private val screen: String) {
        // The ids run from 1001 to 1009 in declaration order.
        HOME(1001, "SCREEN_HOME"), BATCHES(1002, "SCREEN_BATCHES"), TIMETABLE(1003, "SCREEN_TIMETABLE"),
        CHATS(1004, "SCREEN_CHATS"), REPORTS(1005, "SCREEN_REPORTS"), STORE(1006, "SCREEN_STORE"),
        STORE_OLD(1007, "SCREEN_STORE_OLD"), PROFILE(1008, "SCREEN_PROFILE"), OTHER(1009, "SCREEN_OTHER");

        // Returns the screen string, so HOME.getName() gives SCREEN_HOME, not HOME.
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

        /**
         * The constant's name in lower case, independent of the locale: BATCH_REQUEST gives
         * batch_request.
         */
        val value: String get() = name.lowercase()
    }

    /** The chat pushes' types. */
    enum class ChatNotificationType {
        NEW_MESSAGE;

        /**
         * NEW_MESSAGE gives new_message.
         */
        val value: String get() = name.lowercase()
    }

    // Enquiries (A25) and the screens beside them: list sorts (value: the field sorted on), help-video
    // slots (value: the help video's "type"), lead sources.
    enum class SortType(val value: String, private val label: String) {
        /**
         * RECENTLY_ADDED and CREATED_AT both sort on createdAt, so value alone can't tell them
         * apart.
         */
        RECENTLY_ADDED("createdAt", "Recently Added"), LATEST_MODIFIED("updatedAt", "Latest Modified"),
        FOLLOWUP_DATE_TIME("recentFollowUpTime", "Follow-up Date-Time"), CREATED_AT("createdAt", "Created"), NAME("name", "Name");

        fun getName(): String = label
    }

    enum class HelpVideoType(val value: String) {
        ENQUIRY("enquiry"), PAYMENTS("payments"), FEE_PAYMENT("fee_payment"), CHAT("chat"), ADD_STUDENT("add_student"),
        ADD_BATCH_MATERIAL("add_batch_material"), ADD_TIMETABLE_EVENT("add_timetable_event"), ASSIGN_TEST("assign_test"),
        BATCH_SETTINGS("batch_settings"), MARK_ATTENDANCE("mark_attendance"), NOTIFICATION_BOTTOM("notification_bottom")
    }

    enum class LeadSource(private val label: String) {
        /**
         * DEFAULT holds the prompt text rather than a source, and getName returns labels, not
         * constant names.
         */
        DEFAULT("Select source"), JUSTDIAL("Justdial"), SULEKHA("Sulekha"), HOARDINGS("Hoardings"),
        ONLINE_MARKETING("Online Marketing"), REFERENCE("Reference"), OTHERS("Others");

        fun getName(): String = label
    }
    // Chat (A14/A15): chat kinds, conversation types and sources, message types, the home's tab names.
    enum class ChatType { ONE_2_ONE, GROUP }

    enum class ConversationType(val value: Int) { ONE_2_ONE(1), GROUP(2) }

    /**
     * The ids skip numbers (1, 2, 5, 8), so an ordinal can't stand in for value.
     */
    enum class ConversationSource(val value: Int) { INDIVIDUAL(1), BATCH(2), ONLINE_COURSE(5), STUDY_GROUP(8) }

    enum class MessageType(val value: Int) { WITHOUT_ATTACHMENT(1), WITH_ATTACHMENT(2) }

    enum class TabName(val value: String) { CHATS("SCREEN_CHATS") }

    // Profiles (A07): the types of a profile section's fields, as the server names them.
    enum class FieldType(val value: String) { TEXT("text"), EMAIL("email"), PERCENT("percent"), MOBILE("mobile"), FILE("file"), PHOTO("photo") }

    // Notifications (A16): the upload service's events (the notification panel's help video is HelpVideoType's
    // NOTIFICATION_BOTTOM).
    @JvmStatic
    fun trackEvent(eventName: String) = logEvent(null, eventName)

    // Batches, timetable and batch details (A04, A05).

    /** A batch screen's tabs as the server's tab order names them (tabId); [label] is each tab's default title. */
    enum class BatchTabType(val value: Int, val label: String) {
        STUDENTS(1, "Students"), ATTENDANCE(2, "Attendance"), ANNOUNCEMENTS(3, "Announcements"), ASSIGNMENTS(4, "Assignments"),
        TESTS(5, "Tests"), VIDEOS(6, "Videos"), STUDY_MATERIAL(7, "Study Material"), LIVE_VIDEOS(8, "Live Classes")
    }

    /** What a tutor is to a batch. */
    enum class BatchRole { OWNER, FACULTY }

    /** What a live class or a test belongs to. */
    enum class EntityType(val value: Int) { BATCH(1), COURSE(2) }

    /** What the picker (SelectActivity) picks or creates; [value] names it on screen. */
    enum class AddOptionType(val value: String) { Course("Course"), Subject("Subject"), Structure("Structure"), Faculty("Faculty") }

    /** How an online test is taken: in the app or on the external test provider's page. */
    enum class OnlineTestType(val value: Int) { CLP_CMS(1), PRO_PROFS(2) }

    /** A test taken on paper (marks entered by the tutor) or online. */
    enum class TestType(val value: Int) { Offline(1), Online(2) }

    /** The batch categories a batch can be created in. */
    @JvmStatic
    fun getCategories(): ArrayList<co.valmera.app.data.model.base.NameId> = arrayListOf(
        co.valmera.app.data.model.base.NameId("School", 1), co.valmera.app.data.model.base.NameId("College", 2),
        co.valmera.app.data.model.base.NameId("Competitive Exams", 3), co.valmera.app.data.model.base.NameId("Languages", 4),
        co.valmera.app.data.model.base.NameId("Hobbies", 5), co.valmera.app.data.model.base.NameId("Others", 6)
    )

    /** A screen was shown. */
    @JvmStatic
    fun trackScreen(screenName: String) = logEvent(null, screenName)

    // The course store (A20): events by the user's role, the online course page's tabs (tabId of the course's
    // "tabs") and how a filter's options are picked.
    @JvmStatic
    fun logTutorEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    @JvmStatic
    fun logStudentEvent(context: Context?, eventName: String) = logEvent(context, eventName)

    @JvmStatic
    fun logEventWithType(context: Context?, eventName: String) = logEvent(context, eventName)

    /**
     * The ids are not consecutive (1, 3, 8, 9, 10). STUDENTS and ANNOUNCEMENTS use the same
     * numbers as in BatchTabType.
     */
    enum class TabType(val value: Int) { STUDENTS(1), ANNOUNCEMENTS(3), LIVE(8), CONTENT(9), UPDATES(10) }

    enum class SelectionType { RADIO, CHECK }
    // Students and people (A06).
    /** Which students of a batch a list shows: its members, or those who asked to join. */
    enum class StudentStatus(val value: String) { CURRENT("current"), REQUESTED("requested") }

    // Fees and payments (A23): an instalment's state, how it was paid, and a plain event by name.
    enum class InstalmentStatus(private val label: String) {
        ACTIVE("Active"), INACTIVE("Inactive");

        fun getName(): String = label
    }

    enum class PaymentMode(val value: String) { CASH("cash"), CARD("card"), ONLINE("online") }

    @JvmStatic
    fun log(context: Context?, eventName: String) = logEvent(context, eventName)

    // Fee records and structures (A24): the org's EzCred EMI option and the tutor's EMI switch, GST type, who pays
    // the handling fee, and which instalment a batch's auto structure starts from.
    object OrgEmiOption {
        // These are plain Int constants, not an enum, so they are compared with Int fields
        // directly.
        const val DISABLED = 0
        const val ENABLED = 1
    }

    object EmiAction {
        /**
         * TURN_OFF is 0 and TURN_ON is 1, plain Ints like OrgEmiOption.
         */
        const val TURN_OFF = 0
        const val TURN_ON = 1
    }

    enum class GstType(val value: Int, private val label: String) {
        S_C_GST(1, "SGST + CGST"), IGST(2, "IGST");

        fun getName(): String = label

        companion object {
            /**
             * An unknown number falls back to S_C_GST: 2 gives IGST, while 0 or 3 gives S_C_GST.
             */
            @JvmStatic
            fun valueOfGST(value: Int): GstType = values().firstOrNull { it.value == value } ?: S_C_GST
        }
    }

    enum class HandlingFeePayer(private val label: String) {
        BY_INSTITUTE("Paid by institute"), BY_STUDENT("Paid by student");

        /**
         * Returns the ordinal, so BY_INSTITUTE is 0 and BY_STUDENT is 1; reordering the constants
         * changes these numbers.
         */
        fun getIndex(): Int = ordinal

        /**
         * Anything that shows the constant as text, such as a string template or an ArrayAdapter,
         * shows the label.
         */
        override fun toString(): String = label
    }

    enum class InstalmentPosition(private val label: String) {
        FIRST("First instalment"), LAST("Last instalment");

        /**
         * FIRST is 0 and LAST is 1 by ordinal, and toString gives the label as in
         * HandlingFeePayer.
         */
        fun getIndex(): Int = ordinal

        override fun toString(): String = label
    }
}
