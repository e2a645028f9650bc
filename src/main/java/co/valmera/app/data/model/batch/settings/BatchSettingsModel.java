/*
 * Gathers a batch's settings into one BatchSettings with final fields, set by its constructor. The
 * owner becomes a one-element list, the co-owners and permission rows are kept as given, and the
 * archive flag is wrapped in an Info. The outer class itself holds nothing.
 */
package co.valmera.app.data.model.batch.settings;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel;

/** A batch's settings: its owner, its faculties (co-owners), its archive state and what co-owners may do. */
public class BatchSettingsModel {

    public static class BatchSettings {
        /**
         * Created here and filled with exactly the one owner the constructor gets, null included;
         * getOwner hands out this list itself.
         */
        private final ArrayList<BatchOwner> owner = new ArrayList<>();
        private final ArrayList<BatchOwner> cowners;
        private final Info info;
        private final ArrayList<BatchCoownerSettingsModel> batchCoownerSettings;

        public BatchSettings(BatchOwner owner, ArrayList<BatchOwner> cowners, int isArchive,
                             ArrayList<BatchCoownerSettingsModel> batchCoownerSettings) {
            this.owner.add(owner);
            // Stored as passed, not copied, so later changes to the caller's list show through.
            this.cowners = cowners;
            this.info = new Info(isArchive);
            this.batchCoownerSettings = batchCoownerSettings;
        }

        public ArrayList<BatchOwner> getOwner() {
            return owner;
        }

        public ArrayList<BatchOwner> getCowners() {
            return cowners;
        }

        public Info getInfo() {
            return info;
        }

        public ArrayList<BatchCoownerSettingsModel> getBatchCoownerSettings() {
            return batchCoownerSettings;
        }
    }

    public static class Info {
        private final int isArchive;

        public Info(int isArchive) {
            this.isArchive = isArchive;
        }

        public int getIsArchive() {
            return isArchive;
        }
    }
}
