/*
 * Has the same shape as GetBatchesModel but holds BatchList items, so screens get the full batch
 * fields. Every getTotalBatches call wraps getData() in a new TotalBatches.
 */
package co.valmera.app.data.model.batch.list;

import java.util.ArrayList;

import co.valmera.app.data.model.base.ListResponse;

/** The server's list of batches ("data"), handed to the fee screens' batch filter as one {@link TotalBatches}. */
public class TotalBatchesModel extends ListResponse<BatchList> {

    public TotalBatches getTotalBatches() {
        return new TotalBatches(getData());
    }

    public static class TotalBatches {
        private final ArrayList<BatchList> batchesList;

        /**
         * Package-private, so only code in this package can build one.
         */
        TotalBatches(ArrayList<BatchList> batchesList) {
            this.batchesList = batchesList;
        }

        public ArrayList<BatchList> getBatchesList() {
            return batchesList;
        }
    }
}
