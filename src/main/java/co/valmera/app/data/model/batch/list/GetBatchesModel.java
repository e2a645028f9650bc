/*
 * Wraps the response's getData() list in a BatchesModel. Each call to getBatchesModel makes a new
 * wrapper around what getData() returns, and the wrapper keeps that list as given rather than
 * copying it.
 */
package co.valmera.app.data.model.batch.list;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.ListResponse;

/** The server's list of batches ("data"), handed to the screens as one {@link BatchesModel}. */
public class GetBatchesModel extends ListResponse<BatchBaseModel> {

    public BatchesModel getBatchesModel() {
        return new BatchesModel(getData());
    }

    public static class BatchesModel {
        private final ArrayList<BatchBaseModel> batchesList;

        public BatchesModel(ArrayList<BatchBaseModel> batchesList) {
            this.batchesList = batchesList;
        }

        public ArrayList<BatchBaseModel> getBatchesList() {
            return batchesList;
        }
    }
}
