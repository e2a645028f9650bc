/*
 * Holds the session and org settings in one SharedPreferences, one typed key per value, plus an
 * access token cached in memory. Every setter writes with apply(), which updates the in-memory
 * preferences at once and saves to disk in the background. Getters return a fixed default when a
 * key is missing, mostly -1 for numbers and null for strings. loadSession must run at start for
 * getUserToken to return the stored token; after that, setAccessToken keeps both copies in step.
 * Lists and org settings are stored through Gson as JSON strings.
 */
package co.valmera.app.data;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.utils.Analytics;

/** The session as the "valmera_pref" SharedPreferences hold it, one getter and setter per value. */
public abstract class AppPreferences {
    /**
     * Used only by clearCache, to find the cache directory.
     */
    protected final Application application;
    /**
     * Shared with the subclass, which adds its own keys to the same preferences.
     */
    protected final SharedPreferences prefs;
    /** The token of the session loaded at start ({@link #loadSession()}) or of the last login. */
    private String userToken;

    /**
     * The subclass supplies both; this class neither creates the preferences nor manages their
     * lifetime.
     */
    protected AppPreferences(Application application, SharedPreferences prefs) {
        this.application = application;
        this.prefs = prefs;
    }

    public int getLoginMode() {
        // A missing key counts as logged out, so a fresh install starts logged out.
        return prefs.getInt("PREF_KEY_LOGIN_MODE", Analytics.LoginMode.MODE_LOGGED_OUT.getType());
    }

    public void setLoginMode(Analytics.LoginMode mode) {
        // Stores the mode's type number, which loadSession compares against the logged-in number.
        prefs.edit().putInt("PREF_KEY_LOGIN_MODE", mode.getType()).apply();
    }

    /** Reads the stored session into memory at start. */
    public void loadSession() {
        // Only the logged-in mode brings the stored access token into memory; in any other mode
        // userToken stays null even when a token is stored.
        userToken = getLoginMode() == Analytics.LoginMode.MODE_LOGGED_IN.getType() ? getAccessToken() : null;
    }

    /**
     * Returns the in-memory copy, which is null until loadSession or setAccessToken has run;
     * getAccessToken, by contrast, reads the preferences on every call.
     */
    public String getUserToken() {
        return userToken;
    }

    public void clearSession() {
        // Forgets only the in-memory token; the stored access token, refresh token and login mode
        // stay until they are cleared or overwritten.
        userToken = null;
    }

    /**
     * Returns the same value as getUserType under another name.
     */
    public int getUserTypeId() {
        return getUserType();
    }

    /**
     * Returns the same value as getUserId, so it is -1 when no user is stored.
     */
    public int getCurrentUserId() {
        return getUserId();
    }

    public String getOrgId() {
        // Among the methods here, only restoreUserDetails writes this key by name.
        return prefs.getString("PREF_KEY_ORG_ID", null);
    }

    public String getPremiumType() {
        String type = prefs.getString("PREF_KEY_PREMIUM_TYPE", null);
        // Never returns null: a missing type comes back as an empty string.
        return type == null ? "" : type;
    }

    public void setPremiumType(String type) {
        // A null type removes the key, which getPremiumType then reads back as empty.
        prefs.edit().putString("PREF_KEY_PREMIUM_TYPE", type).apply();
    }

    public float getTax() {
        // Returns -1 when no tax is stored, and a caller has to tell that apart from a real rate.
        return prefs.getFloat("PREF_KEY_TAX", -1f);
    }

    public void setTax(float tax) {
        prefs.edit().putFloat("PREF_KEY_TAX", tax).apply();
    }

    public int getUxCamFlag() {
        // Returns the same value as getUxCamEnabled.
        return getUxCamEnabled();
    }

    public boolean isFeatureEnabled() {
        // True only when the stored content-store value equals YES; a missing key reads as -1.
        return getContentStoreFeature() == Analytics.YesNo.YES.getValue();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        // Gson returns null for a missing (null) string, and the next line turns that into an
        // empty list, so callers never get null.
        ArrayList<HelpVideoData> videos = new Gson().fromJson(prefs.getString("PREF_KEY_HELP_VIDEOS", null),
                new TypeToken<ArrayList<HelpVideoData>>() {
                }.getType());
        return videos == null ? new ArrayList<>() : videos;
    }

    public void setHelpVideos(List<HelpVideoData> videos) {
        // Stores the whole list as one JSON array string, replacing the previous list.
        prefs.edit().putString("PREF_KEY_HELP_VIDEOS", new Gson().toJson(videos)).apply();
    }

    /** The features of the org and user as the server names them ("PERMISSION_..."), stored as "1". */
    public boolean hasPermission(String permission) {
        // The key is the permission name itself, with no prefix. Only the exact string "1" counts,
        // so "true", "0" or a missing key all read as false.
        return "1".equals(prefs.getString(permission, null));
    }

    public boolean isEnabledFor(String appTypePos) {
        // For example, appTypePos "3" reads the key "PREF_KEY_APP_TYPE_3"; as with hasPermission,
        // only "1" counts as true.
        return "1".equals(prefs.getString("PREF_KEY_APP_TYPE_" + appTypePos, null));
    }

    public void setKeyValue(String key, String value) {
        // Writes any key as a string, which is how values for hasPermission and isEnabledFor can
        // be stored; a null value removes the key.
        prefs.edit().putString(key, value).apply();
    }

    /** The logged-in user as JSON, for screens that pass it on. */
    public String getUserData() {
        // Each getter reads the preferences at call time, so unset fields carry their defaults: -1
        // for id and type, null for the strings.
        Map<String, Object> user = new HashMap<>();
        user.put("id", getUserId());
        user.put("name", getUserName());
        user.put("email", getUserEmail());
        user.put("mobile", getUserMobile());
        user.put("type", getUserType());
        return new Gson().toJson(user);
    }

    public void clearPreferences() {
        // Removes every key, including the saved name, mobile, email and org id. It leaves the
        // in-memory token, which only clearSession drops.
        prefs.edit().clear().apply();
    }

    /** Keeps who last logged in after a logout, for the login screen's "Continue with ...". */
    public void restoreUserDetails(String name, String mobile, String email, String orgId) {
        // Writes the org id too, under the same key that getOrgId reads. When called after
        // clearPreferences, these four values are the ones that survive the logout.
        prefs.edit().putString("PREF_KEY_SAVED_NAME", name).putString("PREF_KEY_SAVED_MOBILE", mobile)
                .putString("PREF_KEY_SAVED_EMAIL", email).putString("PREF_KEY_ORG_ID", orgId).apply();
    }

    public String getSavedName() {
        // This getter and the two below stay null until restoreUserDetails writes them.
        return prefs.getString("PREF_KEY_SAVED_NAME", null);
    }

    public String getSavedMobile() {
        return prefs.getString("PREF_KEY_SAVED_MOBILE", null);
    }

    public String getSavedEmail() {
        return prefs.getString("PREF_KEY_SAVED_EMAIL", null);
    }

    public String getOrgSettingsJson() {
        // Returns the raw JSON that saveOrgSettings wrote, or null.
        return prefs.getString("PREF_KEY_ORG_SETTINGS_JSON", null);
    }

    public void saveOrgSettings(OrgSettingsResponse settings) {
        // The settings are serialized whole with Gson and replaced on each save.
        prefs.edit().putString("PREF_KEY_ORG_SETTINGS_JSON", new Gson().toJson(settings)).apply();
    }

    public OrgSettingsResponse getSavedOrgSettings() {
        // Returns null when no settings were saved, because Gson returns null for a null string.
        return new Gson().fromJson(getOrgSettingsJson(), OrgSettingsResponse.class);
    }

    public void clearCache() {
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted.
        File[] files = application.getCacheDir().listFiles();
        // Only the contents are removed; the cache directory itself stays.
        if (files != null) for (File file : files) deleteRecursively(file);
    }

    private static void deleteRecursively(File file) {
        // A plain file has no children (null), which ends the recursion; a directory is emptied
        // first because only an empty directory can be deleted.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        // The result is not checked, so a file that cannot be deleted is kept without notice.
        file.delete();
    }

    public String getAccessToken() {
        return prefs.getString("PREF_KEY_ACCESS_TOKEN", null);
    }

    public void setAccessToken(String value) {
        prefs.edit().putString("PREF_KEY_ACCESS_TOKEN", value).apply();
        // Keeps the in-memory token equal to the stored one, whatever the login mode.
        userToken = value;
    }

    public String getRefreshToken() {
        return prefs.getString("PREF_KEY_REFRESH_TOKEN", null);
    }

    public void setRefreshToken(String value) {
        prefs.edit().putString("PREF_KEY_REFRESH_TOKEN", value).apply();
    }

    public long getTokenExpiryTime() {
        // Returns -1 when no expiry was stored.
        return prefs.getLong("PREF_KEY_TOKEN_EXPIRY_TIME", -1L);
    }

    public void setTokenExpiryTime(long value) {
        // Stored as given; nothing here compares it with the clock.
        prefs.edit().putLong("PREF_KEY_TOKEN_EXPIRY_TIME", value).apply();
    }

    public int getUserId() {
        // Here and in the other id getters below, -1 stands for no stored id.
        return prefs.getInt("PREF_KEY_CURRENT_USER_ID", -1);
    }

    public void setUserId(int value) {
        prefs.edit().putInt("PREF_KEY_CURRENT_USER_ID", value).apply();
    }

    public int getUserType() {
        return prefs.getInt("PREF_KEY_CURRENT_USER_TYPE", -1);
    }

    public void setUserType(int value) {
        prefs.edit().putInt("PREF_KEY_CURRENT_USER_TYPE", value).apply();
    }

    public String getUserName() {
        return prefs.getString("PREF_KEY_CURRENT_USER_NAME", null);
    }

    public void setUserName(String value) {
        prefs.edit().putString("PREF_KEY_CURRENT_USER_NAME", value).apply();
    }

    public String getUserEmail() {
        return prefs.getString("PREF_KEY_CURRENT_USER_EMAIL", null);
    }

    public void setUserEmail(String value) {
        prefs.edit().putString("PREF_KEY_CURRENT_USER_EMAIL", value).apply();
    }

    public String getUserMobile() {
        return prefs.getString("PREF_KEY_CURRENT_USER_MOBILE", null);
    }

    public void setUserMobile(String value) {
        prefs.edit().putString("PREF_KEY_CURRENT_USER_MOBILE", value).apply();
    }

    public String getUserImageUrl() {
        return prefs.getString("PREF_KEY_CURRENT_USER_IMAGE_URL", null);
    }

    public void setUserImageUrl(String value) {
        prefs.edit().putString("PREF_KEY_CURRENT_USER_IMAGE_URL", value).apply();
    }

    public String getUserDob() {
        return prefs.getString("PREF_KEY_CURRENT_USER_DOB", null);
    }

    public void setUserDob(String value) {
        prefs.edit().putString("PREF_KEY_CURRENT_USER_DOB", value).apply();
    }

    public String getUserBio() {
        return prefs.getString("PREF_KEY_CURRENT_USER_BIO", null);
    }

    public void setUserBio(String value) {
        prefs.edit().putString("PREF_KEY_CURRENT_USER_BIO", value).apply();
    }

    public String getUserCreatedDate() {
        return prefs.getString("PREF_KEY_USER_CREATED_DATE", null);
    }

    public void setUserCreatedDate(String value) {
        prefs.edit().putString("PREF_KEY_USER_CREATED_DATE", value).apply();
    }

    public String getMobileNumber() {
        return prefs.getString("PREF_KEY_MOBILE_NUMBER", null);
    }

    public void setMobileNumber(String value) {
        prefs.edit().putString("PREF_KEY_MOBILE_NUMBER", value).apply();
    }

    public int getStudentId() {
        return prefs.getInt("PREF_KEY_STUDENT_ID", -1);
    }

    public void setStudentId(int value) {
        prefs.edit().putInt("PREF_KEY_STUDENT_ID", value).apply();
    }

    public int getTutorId() {
        return prefs.getInt("PREF_KEY_TUTOR_ID", -1);
    }

    public void setTutorId(int value) {
        prefs.edit().putInt("PREF_KEY_TUTOR_ID", value).apply();
    }

    public int getParentId() {
        return prefs.getInt("PREF_KEY_PARENT_ID", -1);
    }

    public void setParentId(int value) {
        prefs.edit().putInt("PREF_KEY_PARENT_ID", value).apply();
    }

    public int getGuestId() {
        return prefs.getInt("PREF_KEY_GUEST_ID", -1);
    }

    public void setGuestId(int value) {
        prefs.edit().putInt("PREF_KEY_GUEST_ID", value).apply();
    }

    public int getSelectedStudentId() {
        return prefs.getInt("PREF_KEY_SELECTED_STUDENT_ID", -1);
    }

    public void setSelectedStudentId(int value) {
        prefs.edit().putInt("PREF_KEY_SELECTED_STUDENT_ID", value).apply();
    }

    public int getCaretakerTutorId() {
        return prefs.getInt("PREF_KEY_CARETAKER_TUTOR_ID", -1);
    }

    public void setCaretakerTutorId(int value) {
        prefs.edit().putInt("PREF_KEY_CARETAKER_TUTOR_ID", value).apply();
    }

    public String getChildrenJson() {
        // This JSON string, like the other JSON strings below, is stored and returned as is and
        // never parsed here.
        return prefs.getString("PREF_KEY_CHILDREN_JSON", null);
    }

    public void setChildrenJson(String value) {
        prefs.edit().putString("PREF_KEY_CHILDREN_JSON", value).apply();
    }

    public String getParentsJson() {
        return prefs.getString("PREF_KEY_PARENTS_JSON", null);
    }

    public void setParentsJson(String value) {
        prefs.edit().putString("PREF_KEY_PARENTS_JSON", value).apply();
    }

    public String getPremiumExpiry() {
        return prefs.getString("PREF_KEY_PREMIUM_EXPIRY", null);
    }

    public void setPremiumExpiry(String value) {
        prefs.edit().putString("PREF_KEY_PREMIUM_EXPIRY", value).apply();
    }

    public int getPremiumStatus() {
        return prefs.getInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", -1);
    }

    public void setPremiumStatus(int value) {
        prefs.edit().putInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", value).apply();
    }

    public String getUpgradeToProJson() {
        return prefs.getString("PREF_KEY_UPGRADE_TO_PRO_JSON", null);
    }

    public void setUpgradeToProJson(String value) {
        prefs.edit().putString("PREF_KEY_UPGRADE_TO_PRO_JSON", value).apply();
    }

    public String getOrgDetailsJson() {
        return prefs.getString("PREF_KEY_ORG_DETAILS_JSON", null);
    }

    public void setOrgDetailsJson(String value) {
        prefs.edit().putString("PREF_KEY_ORG_DETAILS_JSON", value).apply();
    }

    public String getYoutubeKey() {
        return prefs.getString("PREF_KEY_YOUTUBE_KEY", null);
    }

    public void setYoutubeKey(String value) {
        prefs.edit().putString("PREF_KEY_YOUTUBE_KEY", value).apply();
    }

    public String getYoutubeHtml() {
        return prefs.getString("PREF_KEY_YOUTUBE_HTML", null);
    }

    public void setYoutubeHtml(String value) {
        prefs.edit().putString("PREF_KEY_YOUTUBE_HTML", value).apply();
    }

    public int getSmsSetting() {
        return prefs.getInt("PREF_KEY_SMS_SETTING", -1);
    }

    public void setSmsSetting(int value) {
        prefs.edit().putInt("PREF_KEY_SMS_SETTING", value).apply();
    }

    public int getEmailSetting() {
        return prefs.getInt("PREF_KEY_EMAIL_SETTING", -1);
    }

    public void setEmailSetting(int value) {
        prefs.edit().putInt("PREF_KEY_EMAIL_SETTING", value).apply();
    }

    public int getNotificationSetting() {
        return prefs.getInt("PREF_KEY_NOTIFICATION_SETTING", -1);
    }

    public void setNotificationSetting(int value) {
        prefs.edit().putInt("PREF_KEY_NOTIFICATION_SETTING", value).apply();
    }

    public int getContentStoreFeature() {
        // Read by isFeatureEnabled.
        return prefs.getInt("PREF_KEY_CONTENT_STORE_FEATURE", -1);
    }

    public void setContentStoreFeature(int value) {
        prefs.edit().putInt("PREF_KEY_CONTENT_STORE_FEATURE", value).apply();
    }

    public int getStoreEnabled() {
        return prefs.getInt("PREF_KEY_STORE_ENABLED", -1);
    }

    public void setStoreEnabled(int value) {
        prefs.edit().putInt("PREF_KEY_STORE_ENABLED", value).apply();
    }

    public int getGroupStudyEnabled() {
        return prefs.getInt("PREF_KEY_GROUP_STUDY_ENABLED", -1);
    }

    public void setGroupStudyEnabled(int value) {
        prefs.edit().putInt("PREF_KEY_GROUP_STUDY_ENABLED", value).apply();
    }

    public int getWatermarkActive() {
        return prefs.getInt("PREF_KEY_WATERMARK_ACTIVE", -1);
    }

    public void setWatermarkActive(int value) {
        prefs.edit().putInt("PREF_KEY_WATERMARK_ACTIVE", value).apply();
    }

    public int getTotalStudents() {
        return prefs.getInt("PREF_KEY_TOTAL_STUDENTS", -1);
    }

    public void setTotalStudents(int value) {
        prefs.edit().putInt("PREF_KEY_TOTAL_STUDENTS", value).apply();
    }

    public int getTotalSignedUp() {
        return prefs.getInt("PREF_KEY_SIGNED_UP_COUNT", -1);
    }

    public void setTotalSignedUp(int value) {
        prefs.edit().putInt("PREF_KEY_SIGNED_UP_COUNT", value).apply();
    }

    public int getTotalStudyMaterial() {
        return prefs.getInt("PREF_KEY_TOTAL_STUDY_MATERIAL", -1);
    }

    public void setTotalStudyMaterial(int value) {
        prefs.edit().putInt("PREF_KEY_TOTAL_STUDY_MATERIAL", value).apply();
    }

    public String getOrgCreatedDate() {
        return prefs.getString("PREF_KEY_ORG_CREATED_DATE", null);
    }

    public void setOrgCreatedDate(String value) {
        prefs.edit().putString("PREF_KEY_ORG_CREATED_DATE", value).apply();
    }

    public String getAppUsageStartDate() {
        return prefs.getString("PREF_KEY_APP_USAGE_START_DATE", null);
    }

    public void setAppUsageStartDate(String value) {
        prefs.edit().putString("PREF_KEY_APP_USAGE_START_DATE", value).apply();
    }

    public int getUxCamEnabled() {
        // Defaults to the NO value, unlike the -1 used by most int getters.
        return prefs.getInt("PREF_KEY_UXCAM_ENABLED", Analytics.YesNo.NO.getValue());
    }

    public void setUxCamEnabled(int value) {
        prefs.edit().putInt("PREF_KEY_UXCAM_ENABLED", value).apply();
    }

    public String getPushToken() {
        return prefs.getString("PREF_KEY_PUSH_TOKEN", null);
    }

    public void setPushToken(String value) {
        prefs.edit().putString("PREF_KEY_PUSH_TOKEN", value).apply();
    }

    public boolean isPushTokenSent() {
        // A missing flag reads as false, as do the other boolean flags below.
        return prefs.getBoolean("PREF_KEY_PUSH_TOKEN_SENT", false);
    }

    public void setPushTokenSent(boolean value) {
        // setPushToken does not reset this flag, so it stays true across a token change unless it
        // is set again.
        prefs.edit().putBoolean("PREF_KEY_PUSH_TOKEN_SENT", value).apply();
    }

    public boolean isPushTokenRefreshed() {
        return prefs.getBoolean("PREF_KEY_PUSH_TOKEN_REFRESHED", false);
    }

    public void setPushTokenRefreshed(boolean value) {
        prefs.edit().putBoolean("PREF_KEY_PUSH_TOKEN_REFRESHED", value).apply();
    }

    public boolean getNotificationsEnabled() {
        return prefs.getBoolean("PREF_KEY_NOTIFICATIONS_ENABLED", false);
    }

    public void setNotificationsEnabled(boolean value) {
        prefs.edit().putBoolean("PREF_KEY_NOTIFICATIONS_ENABLED", value).apply();
    }

    public int getOrgType() {
        return prefs.getInt("PREF_KEY_ORG_TYPE", -1);
    }

    public void setOrgType(int value) {
        prefs.edit().putInt("PREF_KEY_ORG_TYPE", value).apply();
    }

    public int getOrgCount() {
        return prefs.getInt("PREF_KEY_ORG_COUNT", -1);
    }

    public void setOrgCount(int value) {
        prefs.edit().putInt("PREF_KEY_ORG_COUNT", value).apply();
    }

    public int getUserCount() {
        return prefs.getInt("PREF_KEY_USER_COUNT", -1);
    }

    public void setUserCount(int value) {
        prefs.edit().putInt("PREF_KEY_USER_COUNT", value).apply();
    }

    public int getSingleSession() {
        // A missing key reads as 0, not the -1 used by most int keys.
        return prefs.getInt("PREF_KEY_SINGLE_SESSION", 0);
    }

    public void setSingleSession(int value) {
        prefs.edit().putInt("PREF_KEY_SINGLE_SESSION", value).apply();
    }

    public String getPendingDeeplink() {
        return prefs.getString("PREF_KEY_PENDING_DEEPLINK", null);
    }

    public void setPendingDeeplink(String value) {
        // Stored until overwritten or cleared; a null value removes the key.
        prefs.edit().putString("PREF_KEY_PENDING_DEEPLINK", value).apply();
    }
}
