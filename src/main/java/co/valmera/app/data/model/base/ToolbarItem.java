/*
 * Describes one toolbar entry: the deep link it opens, the icon to draw and an optional coach mark
 * hint. Only the deep link can be replaced once the object exists.
 */
package co.valmera.app.data.model.base;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

public class ToolbarItem {
    private DeeplinkModel deeplink;
    private String iconUrl;
    private CoachMark coachMark;

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(DeeplinkModel deeplink) {
        this.deeplink = deeplink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public CoachMark getCoachMark() {
        return coachMark;
    }

    /** A hint shown under the icon on at most visibilityCount days. */
    public static class CoachMark {
        private String coachMarkText;
        private String ctaText;
        /**
         * Boxed, so it is null when never filled; check for null before using it as a limit.
         */
        private Integer visibilityCount;

        public String getCoachMarkText() {
            return coachMarkText;
        }

        public String getCtaText() {
            return ctaText;
        }

        public Integer getVisibilityCount() {
            return visibilityCount;
        }
    }
}
