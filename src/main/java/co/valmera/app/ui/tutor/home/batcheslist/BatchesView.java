/*
 * Callback that receives one page of the tutor's batches and whether that page starts the list
 * anew.
 */
package co.valmera.app.ui.tutor.home.batcheslist;

import co.valmera.app.data.model.batchV2.BatchesListingModel;
import co.valmera.app.ui.base.BaseView;

/** The tutor's batch list: a page of batches (the first page replaces the list). */
public interface BatchesView extends BaseView {
    void showBatches(BatchesListingModel.TotalBatchesNew totalBatches, boolean isRefresh);
}
