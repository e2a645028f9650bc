package co.valmera.app.data.model.peerchallenge;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** The tests tab's "view all challenges" card: icon, text and its colour, and where it leads. */
public class FooterCard {
    private String leftIcon;
    private String text;
    private String textColor;
    private DeeplinkModel deeplink;

    public String getLeftIcon() {
        return leftIcon;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
