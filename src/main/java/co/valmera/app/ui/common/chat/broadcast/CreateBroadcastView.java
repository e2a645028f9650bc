/*
 * Declares the two callbacks the broadcast presenter needs; showMessage comes from BaseView.
 */
package co.valmera.app.ui.common.chat.broadcast;

import co.valmera.app.ui.base.BaseView;

/** The broadcast composer as its presenter sees it. */
public interface CreateBroadcastView extends BaseView {
    void hideProgress();

    void finishWithResult();
}
