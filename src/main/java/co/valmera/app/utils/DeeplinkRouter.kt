/*
 * Turns a DeeplinkModel into an Intent by asking a chain of route functions in turn; each matches
 * model.screen against its own screen names and returns null when the name is not one of them.
 * createDeeplinkIntent tries the home, chat, profile, store and people routes, then the payments
 * screen, then the login and bottom-sheet utilities, and last mediaRoute, whose null means no
 * screen at all. openDeeplink starts whatever was built or logs the unmatched name.
 * getDeeplinkIntent and DeeplinkNavigator call homeRoute with an explicit user type first, so a
 * home tab opens that user's home. Without one, the user type is read from the valmera_pref shared
 * preferences on every call.
 */
package co.valmera.app.utils

import android.content.Context
import android.content.Intent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.ui.tutor.enquiry.list.EnquiriesActivity
import co.valmera.app.ui.tutor.signups.SignUpsActivity
import co.valmera.app.ui.base.BottomSheetBaseActivity
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity

/**
 * Opens the screen a deep link names (pushes, links, drawer options and server-driven buttons all
 * come as a [DeeplinkModel]). A screen name it does not know opens nothing.
 */
object DeeplinkRouter {
    /**
     * Held in memory only, so it is null in each new process until updateToken sets it, and a
     * later call replaces it.
     */
    private var token: String? = null

    /** The session token that routed screens send with their requests. */
    @JvmStatic
    fun updateToken(token: String) {
        this.token = token
    }

    /**
     * The first route that returns an intent wins, so a screen name known to two routes opens the
     * earlier one. homeRoute gets a null user type here, so the stored current user type decides
     * which home opens. A null screen matches no route and gives null, as does any name mediaRoute
     * does not know.
     */
    @JvmStatic
    fun createDeeplinkIntent(context: Context, model: DeeplinkModel): Intent? {
        // e.g. SCREEN_REPORTS with no paramOne opens the stored user's home on that tab; with a
        // paramOne it opens DynamicScreenActivity instead.
        homeRoute(context, model, null)?.let { return it }
        chatRoute(context, model)?.let { return it }
        profileRoute(context, model)?.let { return it }
        storeRoute(context, model)?.let { return it }
        peopleRoute(context, model)?.let { return it }
        // Fees and payments (A23): the payments screen (drawer option), on the tab paramOne names.
        if (model.screen == "SCREEN_PAYMENTS")
            // paramOne is passed as the tab name as it stands, even when it is null.
            return Intent(context, co.valmera.app.ui.tutor.feemanagement.PaymentsActivity::class.java).putExtra("EXTRA_TAB_NAME", model.paramOne)
        // Only these three names get the whole model as an extra. Every other name falls through
        // to mediaRoute, and its result, null included, is returned directly.
        val target = when (model.screen) {
            "UTIL_LOGIN_REGISTRATION" -> LoginBottomSheetActivity::class.java
            "UTIL_BROWSER", "UTIL_BOTTOM_SHEET" -> BottomSheetBaseActivity::class.java
            else -> return mediaRoute(context, model)
        }
        // putExtra only takes a custom object that is Parcelable or Serializable, so DeeplinkModel
        // must be one of them; the target screens read it back under DEEPLINK_MODEL.
        return Intent(context, target).putExtra("DEEPLINK_MODEL", model)
    }

    /**
     * An unknown screen never throws here. It is logged through ErrorLogger as an
     * IllegalArgumentException naming the screen, and nothing opens.
     */
    @JvmStatic
    fun openDeeplink(context: Context, model: DeeplinkModel) {
        val intent = createDeeplinkIntent(context, model)
        if (intent != null) context.startActivity(intent) else ErrorLogger.log(IllegalArgumentException("No screen for deeplink ${model.screen}"))
    }

    /**
     * extras is accepted and dropped. This and the three-argument openDeeplink behave exactly like
     * openDeeplink(context, model).
     */
    @JvmStatic
    fun handleDeeplink(context: Context, model: DeeplinkModel, extras: Any?) = openDeeplink(context, model)

    @JvmStatic
    fun openDeeplink(context: Context, model: DeeplinkModel, extras: Any?) = openDeeplink(context, model)

    // Notifications (A16) and the web views' links (A19): a deep link's screen for a user type; UTIL_WEBVIEW opens its
    // page (paramOne) in the app's web view (mediaRoute), which answers a picked image.
    @JvmStatic
    fun getDeeplinkIntent(context: Context, model: DeeplinkModel, userType: Int?): Intent? =
        homeRoute(context, model, userType) ?: createDeeplinkIntent(context, model)

    /**
     * Same as getDeeplinkIntent. homeRoute runs first with the given user type, and when it knows
     * the screen, createDeeplinkIntent is never reached. Otherwise the whole chain runs, including
     * homeRoute again with a null user type, which still gives null for that screen.
     */
    @JvmStatic
    fun buildIntent(context: Context, model: DeeplinkModel, userType: Int?): Intent? = getDeeplinkIntent(context, model, userType)

    /** The home tabs, as the server names them. */
    private val HOME_TABS = setOf("SCREEN_HOME", "SCREEN_BATCHES", "SCREEN_TIMETABLE", "SCREEN_CHATS", "SCREEN_REPORTS",
        "SCREEN_STORE", "SCREEN_STORE_OLD", "SCREEN_PROFILE")

    /**
     * The routes of the homes and of the screens they open. A home tab with a title (paramOne) opens on its own
     * (DynamicScreenActivity: EXTRA_PARAM_ONE the screen, TWO the title, THREE paramTwo); without one, the user's
     * home opens on that tab. userType null: the logged-in user's.
     */
    @JvmStatic
    fun homeRoute(context: Context, model: DeeplinkModel, userType: Int?): Intent? {
        // A null screen returns at once. The other routes also return null for it, because their
        // when blocks fall to else.
        val screen = model.screen ?: return null
        return when {
            // e.g. SCREEN_BATCHES with paramOne null or empty opens homeOf(...) with
            // PARAM_TAB_NAME SCREEN_BATCHES. CLEAR_TOP reuses a running home of that class and
            // closes the screens above it. NEW_TASK lets a context that is not an activity start
            // it.
            screen in HOME_TABS && model.paramOne.isNullOrEmpty() ->
                Intent(context, homeOf(context, userType)).putExtra("PARAM_TAB_NAME", screen)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            // A home tab reaches this branch only with a non-empty paramOne, because the branch
            // above took the empty case. SCREEN_DYNAMIC and SCREEN_DYNAMIC_STORE always come here,
            // whatever paramOne holds. e.g. SCREEN_STORE with paramOne "Offers" gives
            // EXTRA_PARAM_ONE SCREEN_STORE and EXTRA_PARAM_TWO "Offers".
            screen in HOME_TABS || screen == "SCREEN_DYNAMIC" || screen == "SCREEN_DYNAMIC_STORE" ->
                Intent(context, DynamicScreenActivity::class.java).putExtra("EXTRA_PARAM_ONE", screen)
                    .putExtra("EXTRA_PARAM_TWO", model.paramOne).putExtra("EXTRA_PARAM_THREE", model.paramTwo)
                    .putExtra("EXTRA_PARAM_SOURCE", model.paramSource)
            screen == "SCREEN_CATEGORIES" -> Intent(context, CategoryActivity::class.java)
            // The view type is a fixed value here and is not taken from the model.
            screen == "SCREEN_SIGN_UPS" -> Intent(context, SignUpsActivity::class.java).putExtra("PARAM_VIEW_TYPE", 69)
            screen == "SCREEN_FREE_RESOURCES" -> Intent(context, FreeResourcesActivity::class.java)
            screen == "SCREEN_COUNSELLING" -> Intent(context, co.valmera.app.ui.common.counselling.CounsellingActivity::class.java)
            screen == "SCREEN_LINK_STUDENT" -> Intent(context, SearchStudentActivity::class.java).putExtra("param_can_go_back", true)
            // The enquiry id goes as the raw paramOne string, which may be null.
            screen == "SCREEN_ENQUIRY" -> Intent(context, EnquiriesActivity::class.java).putExtra("PARAM_ENQUIRY_ID", model.paramOne)
            // Announcements (A13): the composer's multi-batch announcement; paramTwo YES (1) opens its batch picker at once.
            screen == "SCREEN_MULTI_ANNOUNCEMENT" -> Intent(context, co.valmera.app.ui.tutor.composemessage.CreateMessageActivity::class.java)
                .putExtra("param_message_type", "TYPE_MULTI_ANNOUNCEMENT").putExtra("PARAM_TWO", model.paramTwo)
            else -> null
        }
    }

    /** The home of the user type: the student's, the parent's, or the tutor's (also for any other type). */
    @JvmStatic
    fun homeOf(context: Context, userType: Int?): Class<*> =
        when (userType ?: context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).getInt("PREF_KEY_CURRENT_USER_TYPE", -1)) {
            // A given userType wins over the stored one. When the preference key is missing it
            // reads as -1. Any value that matches neither case falls to the else branch.
            Analytics.UserType.STUDENT.value -> StudentHomeActivity::class.java
            Analytics.UserType.PARENT.value -> ParentHomeActivity::class.java
            else -> HomeActivity::class.java
        }

    /** Opens a deep link for a user type (drawer options, sign-up entries, server cards). */
    object DeeplinkNavigator {
        @JvmStatic
        @JvmOverloads
        fun navigate(context: Context, model: DeeplinkModel?, userType: Int? = null) {
            if (model == null) return
            val intent = homeRoute(context, model, userType)
            if (intent != null) context.startActivity(intent) else openDeeplink(context, model)
        }

        /**
         * Alias of navigate, with the user type always passed explicitly.
         */
        @JvmStatic
        fun navigateTo(context: Context, model: DeeplinkModel?, userType: Int?) = navigate(context, model, userType)

        /** Plays a help video: its link opens in the app that takes it (enquiries). */
        @JvmStatic
        fun openHelpVideo(context: Context, video: co.valmera.app.data.model.jwplayer.HelpVideoData?) {
            // A null video or a null url opens nothing. Otherwise the url goes to
            // ErrorLogger.openUrl as an ACTION_VIEW intent.
            video?.url?.let { ErrorLogger.openUrl(context, it) }
        }
    }

    // Chat (A14/A15): the new-chat sheet's entries (paramOne: start_a_conversation, start_group_chat or
    // broadcast) and the student groups.
    @JvmStatic
    fun chatRoute(context: Context, model: DeeplinkModel): Intent? = when (model.screen) {
        "SCREEN_SELECT_RECIPIENT" -> Intent(context, co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity::class.java)
            .putExtra("extra_type", model.paramOne ?: "start_a_conversation")
        "SCREEN_STUDENT_GROUPS" -> Intent(context, co.valmera.app.ui.tutor.home.chatslist.StudentGroupsActivity::class.java)
        else -> null
    }

    // Profiles and account billing (A07): a user's profile (paramOne the user id, paramTwo a tab), the coins wallet
    // and the marketing posters.
    @JvmStatic
    fun profileRoute(context: Context, model: DeeplinkModel): Intent? = when (model.screen) {
        "USER_PROFILE" -> co.valmera.app.ui.common.userprofile.UserProfileActivity.newIntent(context, model.paramOne ?: "")
            .putExtra("EXTRA_TAB_NAME", model.paramTwo)
        "SCREEN_CREDITS" -> Intent(context, co.valmera.app.ui.common.creditmanagement.CreditManagementActivity::class.java)
        "SCREEN_MARKETING_COLLATERAL" -> Intent(context, co.valmera.app.ui.tutor.grow.PostersActivity::class.java)
        // Tests (A09): the tutor's custom grades.
        "SCREEN_CUSTOM_GRADING" -> Intent(context, co.valmera.app.ui.common.customgrading.CustomGradingActivity::class.java)
        else -> null
    }

    /**
     * Reads the same stored user type as homeOf, on every call. Only an exact match with the tutor
     * value counts, so a missing key (-1) gives false. The free live and scheduled live routes use
     * this to pass the viewer's role.
     */
    private fun isTutor(context: Context) =
        context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).getInt("PREF_KEY_CURRENT_USER_TYPE", -1) == Analytics.UserType.TUTOR.value

    // Web views, live and promo screens (A19): UTIL_WEBVIEW (paramOne the page), the Zoom and free live
    // classes and GameZop games (paramOne the page), the full-screen promo (the link itself: paramOne the
    // image, paramTwo where a tap goes), and the web view's contact picker.
    @JvmStatic
    fun mediaRoute(context: Context, model: DeeplinkModel): Intent? = when (model.screen) {
        "UTIL_WEBVIEW" -> co.valmera.app.ui.common.aboutus.CommonWebViewActivity.newIntent(context, model.paramOne)
        "SCREEN_ZOOM_LIVE" -> Intent(context, co.valmera.app.ui.common.zoom.ZoomWebViewActivity::class.java).putExtra("PARAM_ZOOM_URL", model.paramOne)
        "SCREEN_FREE_LIVE" -> co.valmera.app.ui.common.freeLiveWebview.FreeLiveWebViewActivity.createIntent(context, model.paramOne ?: "", isTutor(context))
        // The batch overview's live card: the form to schedule or go live (paramOne the entity type, paramTwo its id), and
        // its scheduled session (paramTwo its id) gone live in by a tutor, joined by a student.
        "SCREEN_LIVE_CLASSES" -> co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity.batchIntent(context, model.paramOne, model.paramTwo)
        "AGORA_SCHEDULED" -> Intent(context, co.valmera.app.ui.live.GoLiveActivity::class.java)
            .putExtra("EXTRA_LIVE_SESSION_ID", model.paramTwo?.toIntOrNull() ?: -1).putExtra("EXTRA_IS_TUTOR", isTutor(context))
        "SCREEN_GAMEZOP" -> Intent(context, co.valmera.app.ui.common.game.GameZopWebViewActivity::class.java).putExtra("EXT_GAME_URL", model.paramOne)
        "SCREEN_FULL_SCREEN" -> Intent(context, co.valmera.app.ui.common.fullscreen.FullScreenActivity::class.java)
            .putExtra("PARAM_DEEP_LINK", com.google.gson.Gson().toJson(model))
        "UTIL_CONTACTS" -> Intent(context, co.valmera.app.ui.common.pickcontact.PickContactActivity::class.java)
        else -> null
    }

    // Students and people (A06): the registered users (students and parents), to delete some.
    @JvmStatic
    fun peopleRoute(context: Context, model: DeeplinkModel): Intent? = when (model.screen) {
        "SCREEN_REGISTERED_USERS" -> Intent(context, co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity::class.java)
        else -> null
    }

    // The course store (A20): a tab's categories (paramOne the tab's category id), its courses (paramOne the tab's
    // category id, paramTwo the list's query, paramThree its name), a course's detail and its online course page
    // (paramOne the course id).
    @JvmStatic
    fun storeRoute(context: Context, model: DeeplinkModel): Intent? = when (model.screen) {
        "SCREEN_CATEGORY_LISTING" -> co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity.createIntent(context, model.paramOne?.toIntOrNull())
        "SCREEN_COURSE_LISTING" -> Intent(context, co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity::class.java)
            .putExtra("PARAM_TAB_CATEGORY_ID", model.paramOne.orEmpty()).putExtra("PARAM_QUERY_PARAM", model.paramTwo.orEmpty())
            .putExtra("PARAM_TAB_CATEGORY_NAME", model.paramThree)
        "SCREEN_COURSE_DETAIL" -> Intent(context, co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity::class.java)
            .putExtra("PARAM_COURSE_ID", model.paramOne?.toIntOrNull() ?: -1)
        "SCREEN_ONLINE_COURSE" -> Intent(context, co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity::class.java)
            .putExtra("PARAM_COURSE_ID", model.paramOne?.toIntOrNull() ?: -1)
        // Coupons (A22): the tutor's coupon codes (a drawer option).
        "SCREEN_COUPONS" -> Intent(context, co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing::class.java)
        else -> null
    }
}
