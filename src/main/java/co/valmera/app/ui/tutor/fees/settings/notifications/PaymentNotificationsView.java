/*
 * Callback for the fee reminder screen, told when its saved reminder days have reached the server.
 */
package co.valmera.app.ui.tutor.fees.settings.notifications;

import co.valmera.app.ui.tutor.fees.FeeSettingsView;

/** The fee reminder settings. */
public interface PaymentNotificationsView extends FeeSettingsView {
    void onSettingsUpdated();
}
