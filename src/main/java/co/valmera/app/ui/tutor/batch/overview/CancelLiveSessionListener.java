/*
 * A dialog callback: on confirmation it asks the overview fragment's presenter to cancel the live
 * session behind the card it was built with. Declining does nothing.
 */
package co.valmera.app.ui.tutor.batch.overview;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment;

/** Confirming the removal of a live class card cancels its session. */
public class CancelLiveSessionListener implements MessageDialog.ConfirmListener {
    private final OverviewFragment fragment;
    private final BatchList.LiveCard card;

    public CancelLiveSessionListener(OverviewFragment fragment, BatchList.LiveCard card) {
        this.fragment = fragment;
        this.card = card;
    }

    @Override
    public void positiveBtnClick(int which) {
        // The presenter is read at click time, so the fragment must still hold one when the user
        // confirms.
        fragment.presenter.cancelLiveSession(card.getLiveSessionId());
    }

    @Override
    public void negativeBtnClick(int which) {
    }
}
