/*
 * Has no state of its own. Its nested FolderDetail holds a folder's attachment list, which is
 * stored as given and returned as the same list, null included.
 */
package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;

/** A study-material folder with its files. */
public class FolderDetailModel {

    public static class FolderDetail {
        private final ArrayList<Attachment> attachments;

        public FolderDetail(ArrayList<Attachment> attachments) {
            this.attachments = attachments;
        }

        public ArrayList<Attachment> getAttachments() {
            return attachments;
        }
    }
}
