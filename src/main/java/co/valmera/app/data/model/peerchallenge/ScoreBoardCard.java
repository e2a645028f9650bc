/*
 * Read-only card model filled reflectively. Two Info blocks share one shape, and the Cta and
 * Footer each carry their own deeplink. Every nested object may be null when absent, so readers
 * check each one before use. Colours are kept as unparsed strings.
 */
package co.valmera.app.data.model.peerchallenge;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** A scoreboard card: rank and points, a background, a call to action and a footer, each link a deeplink. */
public class ScoreBoardCard {
    private Info info;
    /**
     * Has the same shape as info and fills the card's second info slot. It is null when the card
     * has only one.
     */
    private Info info2;
    private String backgroundUrl;
    private Cta cta;
    private Footer footer;
    private String heading;
    private String headingColor;

    public Info getInfo() {
        return info;
    }

    public Info getInfo2() {
        return info2;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public Cta getCta() {
        return cta;
    }

    public Footer getFooter() {
        return footer;
    }

    public String getHeading() {
        return heading;
    }

    public String getHeadingColor() {
        return headingColor;
    }

    /**
     * One icon with a heading and subheading. All three are strings, and any of them may be null.
     */
    public static class Info {
        private String icon;
        private String heading;
        private String subHeading;

        public String getIcon() {
            return icon;
        }

        public String getHeading() {
            return heading;
        }

        public String getSubHeading() {
            return subHeading;
        }
    }

    /**
     * The call-to-action button: its label, the label's colour text and the deeplink to follow.
     */
    public static class Cta {
        private String text;
        private String textColor;
        private DeeplinkModel deeplink;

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

    /**
     * Footer row with icons on both sides, text and a deeplink. It mirrors the footer card's
     * fields and adds a right icon.
     */
    public static class Footer {
        private String leftIcon;
        private String rightIcon;
        private String text;
        private String textColor;
        private DeeplinkModel deeplink;

        public String getLeftIcon() {
            return leftIcon;
        }

        public String getRightIcon() {
            return rightIcon;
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
}
