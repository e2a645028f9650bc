/*
 * Callbacks the overview presenter drives: loading started and finished, the batch delivered, the
 * archive state changed, and requests back to the screen for its activity or a reload.
 */
package co.valmera.app.ui.tutor.batch.overview;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.liveClasses.LiveSession;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** The batch overview tab: the batch loaded or refreshed, its archive state toggled, a live class to join. */
public interface OverviewView extends BaseView {
    BaseActivity getBaseActivity();

    void onBatchLoaded(BatchList list);

    void onBatchRefreshed(BatchList list);

    void onArchiveToggled(int archiveState);

    /**
     * Called after a successful archive change and after a successful live class cancel.
     */
    void refreshBatchDetails();

    void onRefreshFinished();

    void onLoadingStarted();

    void onAddMaterialLink();

    void onStoragePermissionResult(int requestCode, boolean granted);

    void openGoLive(LiveSession session, Boolean isExisting);
}
