/*
 * Instalments screen contract: besides the fee settings callbacks, it is told the structure as
 * saved so it can return it to its caller.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.ui.tutor.fees.FeeSettingsView;

/** A fee structure's instalments. */
public interface StructureInstallmentsView extends FeeSettingsView {
    void onStructureSaved(FeeStructure structure);
}
