/*
 * Holds a survey's hash, the screen it belongs to and the user type it targets, all readable and
 * writable through plain getters and setters.
 */
package co.valmera.app.data.model.surveys;

/** A survey the org runs for a user type; its hash names it to SurveyMonkey. */
public class SurveyModel {
    private String hash;
    private String screen;
    /**
     * An int code that stays 0 when it is not set.
     */
    private int userType;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
