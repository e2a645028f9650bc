/*
 * Receives the combined landing screens and sent-notification count once the presenter's load
 * succeeds.
 */
package co.valmera.app.ui.feature.notifications.landing;

import co.valmera.app.data.model.notifications.landing.LandingScreenResponseModel;
import co.valmera.app.ui.base.BaseView;

/** The landing screens a notification may open. */
public interface LandingView extends BaseView {
    void showScreens(LandingScreenResponseModel response);
}
