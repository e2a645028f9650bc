/*
 * Callbacks for the fee structures list: the loaded structures, a load error, and a deleted
 * structure's id along with an event to track it.
 */
package co.valmera.app.ui.tutor.fees.settings.structures;

import co.valmera.app.data.model.payments.structure.FeeStructureModel;
import co.valmera.app.ui.tutor.fees.FeeSettingsView;

/** The fee structures settings list. */
public interface StructuresView extends FeeSettingsView {
    void showStructures(FeeStructureModel structureModel);

    void showLoadError();

    void onStructureDeleted(int structureId);

    void trackStructureDeleted();
}
