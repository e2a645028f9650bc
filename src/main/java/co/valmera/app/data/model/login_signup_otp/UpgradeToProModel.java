/*
 * Holds the upgrade dialog's content in two levels: the image, title and description, and a Cta
 * with the button title, the cancel text and a DeeplinkModel. There are getters only, so the shown
 * code reads these values but never changes them, and any of them, cta included, stays null when
 * absent.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** The "upgrade to Pro" dialog as the tutor's login sends it: picture, texts and the button (its texts and deep link). */
public class UpgradeToProModel {
    private String imageUrl;
    private String title;
    private String description;
    private Cta cta;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Cta getCta() {
        return cta;
    }

    public static class Cta {
        private String title;
        private String cancel;
        private DeeplinkModel deepLink;

        public String getTitle() {
            return title;
        }

        public String getCancel() {
            return cancel;
        }

        public DeeplinkModel getDeepLink() {
            return deepLink;
        }
    }
}
