/*
 * Callbacks for the fee structure form: tax settings are ready, batches are loaded, and the screen
 * should close.
 */
package co.valmera.app.ui.tutor.fees.structure;

import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.ui.tutor.fees.FeeSettingsView;

/** The fee structure form. */
public interface FeeStructureView extends FeeSettingsView {
    void onTaxSettingsLoaded();

    void onBatchesLoaded(GetBatchesModel.BatchesModel batchesModel);

    void closeScreen();

    /**
     * An update of the tax settings is handled like a load, so both paths end in
     * onTaxSettingsLoaded.
     */
    @Override
    default void onTaxSettingsUpdated() {
        onTaxSettingsLoaded();
    }
}
