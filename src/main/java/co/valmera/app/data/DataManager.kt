package co.valmera.app.data

import android.app.Application
import android.content.SharedPreferences
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.ApiHelper
import co.valmera.app.utils.Analytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The session, kept in the "valmera_pref" SharedPreferences, and the server calls, handed on to the
 * Retrofit [ApiHelper].
 */
@Singleton
class DataManager @Inject constructor(
    private val application: Application,
    private val prefs: SharedPreferences,
    api: ApiHelper
) : ApiHelper by api {

    private fun string(key: String) = object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getString(key, null)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) = prefs.edit().putString(key, value).apply()
    }

    private fun int(key: String, default: Int = -1) = object : ReadWriteProperty<Any, Int> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getInt(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) = prefs.edit().putInt(key, value).apply()
    }

    private fun long(key: String) = object : ReadWriteProperty<Any, Long> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getLong(key, -1L)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) = prefs.edit().putLong(key, value).apply()
    }

    private fun bool(key: String) = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getBoolean(key, false)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    }

    /** The token of the session loaded at start ([loadSession]) or of the last login. */
    var userToken: String? = null
        private set

    var accessToken by string("PREF_KEY_ACCESS_TOKEN")
    var refreshToken by string("PREF_KEY_REFRESH_TOKEN")
    var tokenExpiryTime by long("PREF_KEY_TOKEN_EXPIRY_TIME")
    var userId by int("PREF_KEY_CURRENT_USER_ID")
    var userType by int("PREF_KEY_CURRENT_USER_TYPE")
    var userName by string("PREF_KEY_CURRENT_USER_NAME")
    var userEmail by string("PREF_KEY_CURRENT_USER_EMAIL")
    var userMobile by string("PREF_KEY_CURRENT_USER_MOBILE")
    var userImageUrl by string("PREF_KEY_CURRENT_USER_IMAGE_URL")
    var userDob by string("PREF_KEY_CURRENT_USER_DOB")
    var userBio by string("PREF_KEY_CURRENT_USER_BIO")
    var userCreatedDate by string("PREF_KEY_USER_CREATED_DATE")
    var mobileNumber by string("PREF_KEY_MOBILE_NUMBER")
    var studentId by int("PREF_KEY_STUDENT_ID")
    var tutorId by int("PREF_KEY_TUTOR_ID")
    var parentId by int("PREF_KEY_PARENT_ID")
    var guestId by int("PREF_KEY_GUEST_ID")
    var selectedStudentId by int("PREF_KEY_SELECTED_STUDENT_ID")
    var caretakerTutorId by int("PREF_KEY_CARETAKER_TUTOR_ID")
    var childrenJson by string("PREF_KEY_CHILDREN_JSON")
    var parentsJson by string("PREF_KEY_PARENTS_JSON")
    var premiumExpiry by string("PREF_KEY_PREMIUM_EXPIRY")
    var premiumStatus by int("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS")
    var upgradeToProJson by string("PREF_KEY_UPGRADE_TO_PRO_JSON")
    var orgDetailsJson by string("PREF_KEY_ORG_DETAILS_JSON")
    var youtubeKey by string("PREF_KEY_YOUTUBE_KEY")
    var youtubeHtml by string("PREF_KEY_YOUTUBE_HTML")
    var smsSetting by int("PREF_KEY_SMS_SETTING")
    var emailSetting by int("PREF_KEY_EMAIL_SETTING")
    var notificationSetting by int("PREF_KEY_NOTIFICATION_SETTING")
    var contentStoreFeature by int("PREF_KEY_CONTENT_STORE_FEATURE")
    var storeEnabled by int("PREF_KEY_STORE_ENABLED")
    var groupStudyEnabled by int("PREF_KEY_GROUP_STUDY_ENABLED")
    var watermarkActive by int("PREF_KEY_WATERMARK_ACTIVE")
    var totalStudents by int("PREF_KEY_TOTAL_STUDENTS")
    var totalSignedUp by int("PREF_KEY_SIGNED_UP_COUNT")
    var totalStudyMaterial by int("PREF_KEY_TOTAL_STUDY_MATERIAL")
    var orgCreatedDate by string("PREF_KEY_ORG_CREATED_DATE")
    var appUsageStartDate by string("PREF_KEY_APP_USAGE_START_DATE")
    var uxCamEnabled by int("PREF_KEY_UXCAM_ENABLED", Analytics.YesNo.NO.value)
    var pushToken by string("PREF_KEY_PUSH_TOKEN")
    var isPushTokenSent by bool("PREF_KEY_PUSH_TOKEN_SENT")
    var isPushTokenRefreshed by bool("PREF_KEY_PUSH_TOKEN_REFRESHED")
    var notificationsEnabled by bool("PREF_KEY_NOTIFICATIONS_ENABLED")
    var orgType by int("PREF_KEY_ORG_TYPE")
    var orgCount by int("PREF_KEY_ORG_COUNT")
    var userCount by int("PREF_KEY_USER_COUNT")
    var singleSession by int("PREF_KEY_SINGLE_SESSION", 0)
    var pendingDeeplink by string("PREF_KEY_PENDING_DEEPLINK")

    private val loginModeValue by int("PREF_KEY_LOGIN_MODE", Analytics.LoginMode.MODE_LOGGED_OUT.type)

    fun getLoginMode(): Int = loginModeValue

    fun setLoginMode(mode: Analytics.LoginMode) = prefs.edit().putInt("PREF_KEY_LOGIN_MODE", mode.type).apply()

    /** Reads the stored session into memory at start. */
    fun loadSession() {
        userToken = if (getLoginMode() == Analytics.LoginMode.MODE_LOGGED_IN.type) accessToken else null
    }

    fun clearSession() {
        userToken = null
    }

    fun getUserTypeId(): Int = userType

    fun getCurrentUserId(): Int = userId

    fun getOrgId(): String? = prefs.getString("PREF_KEY_ORG_ID", null)

    fun getPremiumType(): String = prefs.getString("PREF_KEY_PREMIUM_TYPE", null) ?: ""

    fun setPremiumType(type: String?) = prefs.edit().putString("PREF_KEY_PREMIUM_TYPE", type).apply()

    fun getTax(): Float = prefs.getFloat("PREF_KEY_TAX", -1f)

    fun setTax(tax: Float) = prefs.edit().putFloat("PREF_KEY_TAX", tax).apply()

    fun getUxCamFlag(): Int = uxCamEnabled

    fun isFeatureEnabled(): Boolean = contentStoreFeature == Analytics.YesNo.YES.value

    fun getHelpVideos(): ArrayList<HelpVideoData> =
        Gson().fromJson(prefs.getString("PREF_KEY_HELP_VIDEOS", null), object : TypeToken<ArrayList<HelpVideoData>>() {}.type) ?: ArrayList()

    fun setHelpVideos(videos: List<HelpVideoData>?) = prefs.edit().putString("PREF_KEY_HELP_VIDEOS", Gson().toJson(videos)).apply()

    /** The features of the org and user as the server names them ("PERMISSION_..."), stored as key "1". */
    fun hasPermission(permission: String): Boolean = prefs.getString(permission, null) == "1"

    fun isEnabledFor(appTypePos: String): Boolean = prefs.getString("PREF_KEY_APP_TYPE_$appTypePos", null) == "1"

    fun setKeyValue(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /** The logged-in user as JSON, for screens that pass it on. */
    fun getUserData(): String = Gson().toJson(mapOf("id" to userId, "name" to userName, "email" to userEmail, "mobile" to userMobile, "type" to userType))

    fun clearPreferences() = prefs.edit().clear().apply()

    /** Keeps who last logged in after a logout, for the login screen's "Continue with ...". */
    fun restoreUserDetails(name: String?, mobile: String?, email: String?, orgId: String?) {
        prefs.edit().putString("PREF_KEY_SAVED_NAME", name).putString("PREF_KEY_SAVED_MOBILE", mobile)
            .putString("PREF_KEY_SAVED_EMAIL", email).putString("PREF_KEY_ORG_ID", orgId).apply()
    }

    fun getSavedName(): String? = prefs.getString("PREF_KEY_SAVED_NAME", null)

    fun getSavedMobile(): String? = prefs.getString("PREF_KEY_SAVED_MOBILE", null)

    fun getSavedEmail(): String? = prefs.getString("PREF_KEY_SAVED_EMAIL", null)

    fun getOrgSettingsJson(): String? = prefs.getString("PREF_KEY_ORG_SETTINGS_JSON", null)

    fun saveOrgSettings(settings: OrgSettingsResponse?) = prefs.edit().putString("PREF_KEY_ORG_SETTINGS_JSON", Gson().toJson(settings)).apply()

    fun getSavedOrgSettings(): OrgSettingsResponse? = Gson().fromJson(getOrgSettingsJson(), OrgSettingsResponse::class.java)

    fun clearCache() {
        application.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    // The homes' session values (A03).
    fun isPermissionAccepted(): Boolean = prefs.getBoolean("PREF_KEY_PERMISSION_ACCEPTED", false)

    fun setPermissionAccepted(accepted: Boolean) = prefs.edit().putBoolean("PREF_KEY_PERMISSION_ACCEPTED", accepted).apply()

    fun getUnreadNotificationCount(): Int = prefs.getInt("PREF_KEY_UNREAD_NOTIFICATIONS", 0)

    fun setUnreadNotificationCount(count: Int) = prefs.edit().putInt("PREF_KEY_UNREAD_NOTIFICATIONS", count).apply()

    /** The drawer's options for the user, as the server last sent them (JSON). */
    fun getDrawerOptionsJson(): String? = prefs.getString("PREF_KEY_DRAWER_OPTIONS", null)

    fun setDrawerOptionsJson(json: String?) = prefs.edit().putString("PREF_KEY_DRAWER_OPTIONS", json).apply()

    fun getCoachMarkShownCount(): Int = prefs.getInt("PREF_KEY_COACH_MARK_COUNT", 0)

    fun setCoachMarkShownCount(count: Int) = prefs.edit().putInt("PREF_KEY_COACH_MARK_COUNT", count).apply()

    fun getCoachMarkShownDate(): String = prefs.getString("PREF_KEY_COACH_MARK_DATE", null) ?: ""

    fun setCoachMarkShownDate(date: String?) = prefs.edit().putString("PREF_KEY_COACH_MARK_DATE", date).apply()

    /** Whether the survey with this hash was answered on this device. */
    fun isSurveyCompleted(hash: String): Boolean = prefs.getStringSet("PREF_KEY_COMPLETED_SURVEYS", emptySet())!!.contains(hash)

    fun setSurveyCompleted(hash: String) {
        val done = HashSet(prefs.getStringSet("PREF_KEY_COMPLETED_SURVEYS", emptySet())!!)
        done.add(hash)
        prefs.edit().putStringSet("PREF_KEY_COMPLETED_SURVEYS", done).apply()
    }
}
