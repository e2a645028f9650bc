/*
 * Callbacks a study-material folder screen implements: it receives the fetched folder, hears that
 * the folder was deleted, and is told to fetch the files again after a change or a failure.
 */
package co.valmera.app.ui.common.resources.studymaterial.folderdetail;

import co.valmera.app.data.model.freeresources.FolderDetailModel;
import co.valmera.app.ui.base.BaseView;

/** A study-material folder's screen: its files, and the folder gone. */
public interface StudyMaterialView extends BaseView {
    void onFolderDetailFetched(FolderDetailModel.FolderDetail folderDetail);

    void onFolderDeleted();

    /** A file was added or removed: the files are fetched again. */
    void onRefreshAttachments();

    /** Fetching the files failed: try again. */
    void onRetryAttachments();
}
