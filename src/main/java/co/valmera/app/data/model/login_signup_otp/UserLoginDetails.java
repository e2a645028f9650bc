/*
 * Holds a login or sign-up reply: the tokens and their expiry, the user and the user's settings,
 * the organization, and one record per role (student, tutor, parent, guest). Each role record is
 * itself a UserLoginDetails subclass, so it can carry these same fields again. The reply decides
 * which role fields are set, and the rest stay null. UserSettings keeps the contact choices and a
 * permission map, and PermissionAcceptance is the declaration shown before the user goes on.
 * Fields are plain values or references behind getters and setters, with no checks and no copies.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;

/** What the server answers to a verified login or a sign-up. */
public class UserLoginDetails {
    private String token;
    private String refreshToken;
    /**
     * A long that reads 0 when the reply leaves it out.
     */
    private long tokenExpiryTime;
    private boolean isNewUser;
    private String verifiedToken;
    private UserBaseModel user;
    private String userCreatedDate;
    private UserSettings userSettings;
    private OrganizationDetails organizationDetails;
    /**
     * The role records are of subclass types, so a student record inside a login holds its own
     * token, user and other login fields, and these may be null there.
     */
    private StudentLoginDetails student;
    private TutorLoginDetails tutor;
    private ParentLoginDetails parent;
    private GuestLoginDetails guest;
    private PermissionAcceptance permissionAcceptance;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public void setTokenExpiryTime(long tokenExpiryTime) {
        this.tokenExpiryTime = tokenExpiryTime;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getVerifiedToken() {
        return verifiedToken;
    }

    public void setVerifiedToken(String verifiedToken) {
        this.verifiedToken = verifiedToken;
    }

    public UserBaseModel getUser() {
        return user;
    }

    public void setUser(UserBaseModel user) {
        this.user = user;
    }

    public String getUserCreatedDate() {
        return userCreatedDate;
    }

    public void setUserCreatedDate(String userCreatedDate) {
        this.userCreatedDate = userCreatedDate;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    public void setOrganizationDetails(OrganizationDetails organizationDetails) {
        this.organizationDetails = organizationDetails;
    }

    public StudentLoginDetails getStudent() {
        return student;
    }

    public void setStudent(StudentLoginDetails student) {
        this.student = student;
    }

    public TutorLoginDetails getTutor() {
        return tutor;
    }

    public void setTutor(TutorLoginDetails tutor) {
        this.tutor = tutor;
    }

    public ParentLoginDetails getParent() {
        return parent;
    }

    public void setParent(ParentLoginDetails parent) {
        this.parent = parent;
    }

    public GuestLoginDetails getGuest() {
        return guest;
    }

    public void setGuest(GuestLoginDetails guest) {
        this.guest = guest;
    }

    public static class UserSettings {
        /**
         * sms, emails and notifications are ints that read 0 when absent; they have setters, while
         * permissions has only a getter.
         */
        private int sms;
        private int emails;
        private int notifications;
        /** What the user may do, by name ("PERMISSION_ADMIN"): "1" granted, "0" not. */
        private java.util.Map<String, String> permissions;

        public int getSms() {
            return sms;
        }

        public void setSms(int sms) {
            this.sms = sms;
        }

        public int getEmails() {
            return emails;
        }

        public void setEmails(int emails) {
            this.emails = emails;
        }

        public int getNotifications() {
            return notifications;
        }

        public void setNotifications(int notifications) {
            this.notifications = notifications;
        }

        /**
         * Returns the map itself, or null when absent. A lookup such as get("PERMISSION_ADMIN")
         * gives "1", "0", or null for a name the map lacks, so compare the value with the string
         * "1" rather than reading it as a boolean.
         */
        public java.util.Map<String, String> getPermissions() {
            return permissions;
        }
    }

    /**
     * This is the user-level declaration; OrganizationDetails carries its own PermissionAcceptance
     * field of the same type, and the two are separate references.
     */
    public PermissionAcceptance getPermissionAcceptance() {
        return permissionAcceptance;
    }

    public void setPermissionAcceptance(PermissionAcceptance permissionAcceptance) {
        this.permissionAcceptance = permissionAcceptance;
    }

    /** The declaration the org asks its users to accept on the home screen before they go on. */
    public static class PermissionAcceptance {
        private String title;
        private String message;
        private String buttonText;
        private boolean isForced;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        /**
         * isForced defaults to false, so a declaration sent without it counts as not forced.
         */
        public boolean isForced() {
            return isForced;
        }
    }
}
