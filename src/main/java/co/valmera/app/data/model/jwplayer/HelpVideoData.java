package co.valmera.app.data.model.jwplayer;

public class HelpVideoData {
    private String title;
    private String url;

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

    // Chat (A14/A15): the screen a help video is for (HelpVideoType) and its button's text.
    private String type;
    private String buttonText;

    public String getType() {
        return type;
    }

    public String getButtonText() {
        return buttonText;
    }
}
