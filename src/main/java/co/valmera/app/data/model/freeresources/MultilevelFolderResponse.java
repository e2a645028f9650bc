/*
 * Has no state of its own. Its nested MultilevelFolder gathers one level's folders, files and
 * batch link, each with its count. All of them are set once in the constructor and read through
 * getters.
 */
package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;

/** One page of a study-material level: its folders, its files and (at a batch's root) the batch's link. */
public class MultilevelFolderResponse {

    public static class MultilevelFolder {
        private final ArrayList<FolderModel> folders;
        private final ArrayList<Attachment> attachments;
        private final StudyMaterialModel studyMaterialUrl;
        /**
         * The counts are stored as passed and are never checked against the list sizes, so the
         * lists may hold fewer items than the counts say.
         */
        private final int foldersCount;
        private final int attachmentsCount;

        /**
         * The arguments pair each list with its count, folders first and then attachments, with
         * the link last. Swapping the two int arguments would silently mix up the counts.
         */
        public MultilevelFolder(ArrayList<FolderModel> folders, int foldersCount, ArrayList<Attachment> attachments,
                                int attachmentsCount, StudyMaterialModel studyMaterialUrl) {
            this.folders = folders;
            this.foldersCount = foldersCount;
            this.attachments = attachments;
            this.attachmentsCount = attachmentsCount;
            this.studyMaterialUrl = studyMaterialUrl;
        }

        public ArrayList<FolderModel> getFolders() {
            return folders;
        }

        public ArrayList<Attachment> getAttachments() {
            return attachments;
        }

        public StudyMaterialModel getStudyMaterialUrl() {
            return studyMaterialUrl;
        }

        public int getFoldersCount() {
            return foldersCount;
        }

        public int getAttachmentsCount() {
            return attachmentsCount;
        }
    }
}
