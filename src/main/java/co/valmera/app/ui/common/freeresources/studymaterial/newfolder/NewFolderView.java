/*
 * Callbacks NewFolderPresenter calls on the ui scheduler after a folder request succeeds, one for
 * each folder kind and action, each echoing the name and tags the form sent, plus the server's tag
 * list for the picker.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseView;

/** The folder form: what the server did with the folder, and the tags it offers. */
public interface NewFolderView extends BaseView {
    /**
     * parentFolderId is the value passed to createFolder, a negative one included, not the clamped
     * value sent.
     */
    void onVideoFolderCreated(String folderName, ArrayList<NameId> tags, int parentFolderId);

    void onBatchVideosFolderCreated(String folderName, ArrayList<NameId> tags);

    void onBatchResourceFolderCreated(String folderName, ArrayList<NameId> tags);

    void onFolderEdited(String folderName, ArrayList<NameId> tags);

    void onSubfolderEdited(String folderName, ArrayList<NameId> tags);

    void onBatchResourceFolderEdited(String folderName, ArrayList<NameId> tags);

    void onTagsFetched(ArrayList<NameId> tags);
}
