/*
 * Screen side of the new fee record flow, told when to open the structure picker or to close.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord;

import co.valmera.app.ui.tutor.fees.FeeSettingsView;

/** The new fee record screen. */
public interface FeeRecordView extends FeeSettingsView {
    void openFeeStructure();

    void closeScreen();
}
