/*
 * Models the organisation settings reply as a status, a message and a nested settings object, and
 * makes both classes parcelable through GsonParcelable. Each class exposes a CREATOR built by
 * creator(...) from its own class, because the Creator's type parameter differs, so the nested
 * class cannot share its outer's. The settings are int flags, a country string and a permissions
 * map. Callers read them through getters, and every setting except permissions also has a setter.
 */
package co.valmera.app.data.model.splash;

import co.valmera.app.data.model.GsonParcelable;

/** The organisation's login settings, fetched by the splash and the login sheet. */
public class OrgSettingsResponse extends GsonParcelable {
    /**
     * Built for this exact class; any subclass would need its own CREATOR made from its own class.
     */
    public static final Creator<OrgSettingsResponse> CREATOR = creator(OrgSettingsResponse.class);

    private int status;
    private String message;
    /**
     * Stays null if nothing fills it, so getData() can return null and callers must check before
     * reading settings.
     */
    private OrgSettings data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OrgSettings getData() {
        return data;
    }

    public void setData(OrgSettings data) {
        this.data = data;
    }

    public static class OrgSettings extends GsonParcelable {
        public static final Creator<OrgSettings> CREATOR = creator(OrgSettings.class);

        /**
         * These flags are held as ints, not booleans, so each getter returns the raw number and
         * the caller decides which values mean on.
         */
        private int loginType;
        private int toShowAlternateOption;
        private int retryViaCallEnabled;
        private int mobileVerificationRequired;
        private int parentLoginAvailable;
        private int isManualOTP;
        private int guestLoginEnabled;
        private String deviceCountry;
        /** The org's features by name ("PERMISSION_VIDEOS"): "1" on, "0" off. */
        private java.util.Map<String, String> permissions;

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public int getToShowAlternateOption() {
            return toShowAlternateOption;
        }

        public void setToShowAlternateOption(int toShowAlternateOption) {
            this.toShowAlternateOption = toShowAlternateOption;
        }

        public int getRetryViaCallEnabled() {
            return retryViaCallEnabled;
        }

        public void setRetryViaCallEnabled(int retryViaCallEnabled) {
            this.retryViaCallEnabled = retryViaCallEnabled;
        }

        public int getMobileVerificationRequired() {
            return mobileVerificationRequired;
        }

        public void setMobileVerificationRequired(int mobileVerificationRequired) {
            this.mobileVerificationRequired = mobileVerificationRequired;
        }

        public int getParentLoginAvailable() {
            return parentLoginAvailable;
        }

        public void setParentLoginAvailable(int parentLoginAvailable) {
            this.parentLoginAvailable = parentLoginAvailable;
        }

        public int getIsManualOTP() {
            return isManualOTP;
        }

        public void setIsManualOTP(int isManualOTP) {
            this.isManualOTP = isManualOTP;
        }

        public int getGuestLoginEnabled() {
            return guestLoginEnabled;
        }

        public void setGuestLoginEnabled(int guestLoginEnabled) {
            this.guestLoginEnabled = guestLoginEnabled;
        }

        public String getDeviceCountry() {
            return deviceCountry;
        }

        public void setDeviceCountry(String deviceCountry) {
            this.deviceCountry = deviceCountry;
        }

        /**
         * Returns the map itself, not a copy, so changes made through it show in this object; it
         * is null if never filled, and there is no setter.
         */
        public java.util.Map<String, String> getPermissions() {
            return permissions;
        }
    }
}
