/*
 * Callbacks for the batch screen: the batch with its timings comes first, then its tab order,
 * which needs that batch loaded.
 */
package co.valmera.app.ui.student.batchdetails;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.ui.base.BaseView;

/** The student's batch screen: the batch (with its timings), then the server's order of its tabs. */
public interface BatchDetailsView extends BaseView {
    void onBatchLoaded(BatchList batchDetail);

    void onTabsOrderLoaded(BatchTabsOrderSettings batchTabsOrderSettings);
}
