/*
 * Holds the server's tab order under data. In each BatchTabsModel the id and label stay fixed,
 * while position and visibility can be changed in place, so a screen can reorder or hide tabs on
 * the same objects.
 */
package co.valmera.app.data.model.batch.settings;

import java.util.ArrayList;

/** The server's order of a batch's tabs ("data": {"tabs": [...]}). */
public class BatchTabsOrderSettings {
    /**
     * Stays null when never filled, so callers of getData() must check it before reading tabs.
     */
    private BatchTabsBaseModel data;

    public BatchTabsBaseModel getData() {
        return data;
    }

    public static class BatchTabsBaseModel {
        /**
         * Starts as an empty list, so a model built with no tabs returns an empty list rather than
         * null.
         */
        private ArrayList<BatchTabsModel> tabs = new ArrayList<>();

        public ArrayList<BatchTabsModel> getTabs() {
            return tabs;
        }

        /** One tab: which tab it is (tabId), its title, its place and whether it shows (isActive 0 hides it). */
        public static class BatchTabsModel {
            private int tabId;
            private String label;
            private int position;
            /**
             * Boxed, so it can be null as well as 0 or 1; the setter accepts null too.
             */
            private Integer isActive;

            public BatchTabsModel(int tabId, String label, int position, Integer isActive) {
                this.tabId = tabId;
                this.label = label;
                this.position = position;
                this.isActive = isActive;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setIsActive(Integer isActive) {
                this.isActive = isActive;
            }

            public int getTabId() {
                return tabId;
            }

            public String getLabel() {
                return label;
            }

            public int getPosition() {
                return position;
            }

            public Integer getIsActive() {
                return isActive;
            }
        }
    }
}
