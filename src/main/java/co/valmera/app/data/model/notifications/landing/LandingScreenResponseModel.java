/*
 * Immutable pair, fixed at construction: the landing pages a tutor can choose from and the count
 * of notifications sent. The list reference is stored as given, so later changes the caller makes
 * to that list show through getLandingPages.
 */
package co.valmera.app.data.model.notifications.landing;

import java.util.ArrayList;

/** The landing screens a tutor may pick, and how many notifications the tutor has sent. */
public class LandingScreenResponseModel {
    private final ArrayList<LandingScreenModel> landingPages;
    /**
     * Boxed, so it may be null when no count was supplied. Unboxing a null into an int throws.
     */
    private final Integer totalNotificationsSent;

    public LandingScreenResponseModel(ArrayList<LandingScreenModel> landingPages, Integer totalNotificationsSent) {
        this.landingPages = landingPages;
        this.totalNotificationsSent = totalNotificationsSent;
    }

    public ArrayList<LandingScreenModel> getLandingPages() {
        return landingPages;
    }

    public Integer getTotalNotificationsSent() {
        return totalNotificationsSent;
    }
}
