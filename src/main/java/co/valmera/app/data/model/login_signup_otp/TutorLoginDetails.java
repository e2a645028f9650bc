/*
 * Extends UserLoginDetails with the tutor's own fields. premiumExpiry and premiumType are strings
 * and premiumStatus is an int, all stored and returned exactly as given, with no checks.
 */
package co.valmera.app.data.model.login_signup_otp;

/** A tutor's login: the user login details (user, org) and the tutor's id and premium state. */
public class TutorLoginDetails extends UserLoginDetails {
    private int tutorId;
    private String premiumExpiry;
    private int premiumStatus;
    private String premiumType;
    /**
     * Typed Object, so a caller must check its type and cast before use; the shown code only
     * stores it and hands it back unchanged.
     */
    private Object upgradeToProModel;

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    public String getPremiumExpiry() {
        return premiumExpiry;
    }

    public void setPremiumExpiry(String premiumExpiry) {
        this.premiumExpiry = premiumExpiry;
    }

    public int getPremiumStatus() {
        return premiumStatus;
    }

    public void setPremiumStatus(int premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public void setPremiumType(String premiumType) {
        this.premiumType = premiumType;
    }

    public Object getUpgradeToProModel() {
        return upgradeToProModel;
    }

    public void setUpgradeToProModel(Object upgradeToProModel) {
        this.upgradeToProModel = upgradeToProModel;
    }
}
