/*
 * Immutable result for one folder level. The constructor wraps the folder and video lists in a
 * nested Data object, matching a response shape with a data key.
 */
package co.valmera.app.data.model.resources;

import java.util.ArrayList;

import co.valmera.app.data.model.freeresources.FolderModel;

/** A level of the videos tab: its folders and videos. */
public class FreeResourceV2ApiModel {
    private final Data data;

    /**
     * Stores both list references as given, with no copy, so later changes by the caller show
     * through. Null lists stay null.
     */
    public FreeResourceV2ApiModel(ArrayList<FolderModel> folders, ArrayList<ResourceItem> videos) {
        data = new Data(folders, videos);
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final ArrayList<FolderModel> folders;
        private final ArrayList<ResourceItem> videos;

        /**
         * Package-private, so only this package builds a Data. The outer constructor does so.
         */
        Data(ArrayList<FolderModel> folders, ArrayList<ResourceItem> videos) {
            this.folders = folders;
            this.videos = videos;
        }

        public ArrayList<FolderModel> getFolders() {
            return folders;
        }

        public ArrayList<ResourceItem> getVideos() {
            return videos;
        }
    }
}
