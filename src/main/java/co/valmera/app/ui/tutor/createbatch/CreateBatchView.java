/*
 * Tells the create screen when to track itself and which batch code was created, and whether it
 * came from a duplicate.
 */
package co.valmera.app.ui.tutor.createbatch;

import co.valmera.app.ui.base.BaseView;

/** Creating or duplicating a batch: the batch was created (its code). */
public interface CreateBatchView extends BaseView {
    void trackCreateScreen();

    void onBatchCreated(String batchCode, boolean fromDuplicate);
}
