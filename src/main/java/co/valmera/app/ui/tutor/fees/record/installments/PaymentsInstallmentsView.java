/*
 * Instalments screen contract. onTaxSettingsUpdated is forwarded to onTaxFetched, so after a
 * settings fetch the screen hears onTaxFetched first and onFeeSettingsLoaded second.
 */
package co.valmera.app.ui.tutor.fees.record.installments;

import co.valmera.app.ui.tutor.fees.FeeSettingsView;
import co.valmera.app.ui.tutor.fees.ezemi.EzEmiDialogViewModel;

/** A fee record's instalments screen. */
public interface PaymentsInstallmentsView extends FeeSettingsView {
    void showEzEmiDialog(EzEmiDialogViewModel ezEmiDialogViewModel);

    void onFeeRecordError();

    void onInstalmentsFetched();

    void onTaxFetched();

    void onFeeRecordAdded();

    void onFeeRecordDeleted();

    void closeScreen();

    void finishWithResult();

    @Override
    default void onTaxSettingsUpdated() {
        onTaxFetched();
    }
}
