/*
 * Carries one help video of the org, as listed in OrganizationDetails.helpVideos. title and url
 * have setters, while type and buttonText have getters only, so no code here changes them.
 */
package co.valmera.app.data.model.jwplayer;

public class HelpVideoData {
    private String title;
    private String url;
    private String type;
    private String buttonText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Which screen's help it is (Analytics.HelpVideoType) and the text of the button that plays it (A04, A05). */
    public String getType() {
        return type;
    }

    public String getButtonText() {
        return buttonText;
    }
}
