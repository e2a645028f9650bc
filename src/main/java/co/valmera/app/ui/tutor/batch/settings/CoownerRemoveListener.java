/*
 * A dialog callback: on confirmation it has the settings activity's presenter remove the faculty
 * whose tutor id it was built with. Declining does nothing.
 */
package co.valmera.app.ui.tutor.batch.settings;

import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity;

/** Confirming a faculty's removal removes it from the batch. */
public class CoownerRemoveListener implements MessageDialog.ConfirmListener {
    private final BatchSettingsActivity activity;
    /**
     * This is an Integer that is unboxed when passed to removeCoowner, so it must not be null.
     */
    private final Integer coownerId;

    public CoownerRemoveListener(BatchSettingsActivity activity, Integer coownerId) {
        this.activity = activity;
        this.coownerId = coownerId;
    }

    @Override
    public void positiveBtnClick(int which) {
        activity.presenter.removeCoowner(coownerId);
    }

    @Override
    public void negativeBtnClick(int which) {
    }
}
