/*
 * Callbacks for a batch edit: tracking first, then the updated batch.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.BaseView;

/** Editing a batch's details: the batch as the server keeps it after the update. */
public interface UpdateBatchView extends BaseView {
    /** Tracks the update (analytics). */
    void setupInjection();

    /**
     * Receives the batch from the update reply.
     */
    void onBatchDetailsReceived(BatchBaseModel details);
}
