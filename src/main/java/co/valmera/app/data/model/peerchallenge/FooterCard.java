/*
 * Read-only card model filled reflectively. Its texts and icon are strings, and its colour is
 * unparsed text. The nested How holds the point values shown in the explainer.
 */
package co.valmera.app.data.model.peerchallenge;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** The tests tab's "view all challenges" card: icon, text and its colour, and where it leads. */
public class FooterCard {
    private String leftIcon;
    private String text;
    private String textColor;
    private DeeplinkModel deeplink;
    /**
     * Null when the card carries no explainer, so read it only after a null check.
     */
    private How how;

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

    public How getHow() {
        return how;
    }

    /** "How it works": the points for a challenge won, lost or not attempted. */
    public static class How {
        /**
         * Plain ints that default to 0 when a value is missing. A lost or skipped challenge may
         * carry any sign the server sends.
         */
        private int ifWon;
        private int ifLost;
        private int whenNotAttempted;

        public int getIfWon() {
            return ifWon;
        }

        public int getIfLost() {
            return ifLost;
        }

        public int getWhenNotAttempted() {
            return whenNotAttempted;
        }
    }
}
