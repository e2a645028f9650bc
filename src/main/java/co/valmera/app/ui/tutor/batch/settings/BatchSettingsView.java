/*
 * Callbacks the batch settings presenter uses to report loaded settings, the outcome of each
 * permission switch, the archive check and change, messages, and deletion.
 */
package co.valmera.app.ui.tutor.batch.settings;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.batchV2.ArchiveBatchesResponse;
import co.valmera.app.ui.base.BaseView;

/** Batch settings: loaded, a permission saved or not, archiving asked about or done, the batch deleted. */
public interface BatchSettingsView extends BaseView {
    void onBatchSettingsLoaded(BatchSettingsModel.BatchSettings batchSettings);

    /**
     * Both this and the failure callback carry the permission, so the view can tell which switch
     * the result belongs to.
     */
    void onPermissionUpdated(BatchCoownerSettings.PERMISSIONS permission);

    void onPermissionUpdateFailed(BatchCoownerSettings.PERMISSIONS permission);

    /** What archiving leaves behind (status 0: the batch may be archived). */
    void onArchiveDataLoaded(ArchiveBatchesResponse.ArchiveData data, int status);

    void onArchiveStatusChanged(int status);

    void onSuccess(String message);

    /**
     * Called after the delete succeeds, and before onBatchDeleted.
     */
    void trackBatchDeletion();

    void onBatchDeleted();
}
