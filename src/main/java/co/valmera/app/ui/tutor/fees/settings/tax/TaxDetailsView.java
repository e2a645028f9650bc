/*
 * Callback for the tax details screen, given the fee settings as the server returned them after a
 * save.
 */
package co.valmera.app.ui.tutor.fees.settings.tax;

import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.ui.tutor.fees.FeeSettingsView;

/** The tax details of the fee settings. */
public interface TaxDetailsView extends FeeSettingsView {
    void onSettingsUpdated(FeeSettings feeSettings);
}
