/*
 * Pairs a profile's MetaData with its list of Tab records in an immutable TabsResponse; only Tab
 * is parcelable, through GsonParcelable's creator.
 */
package co.valmera.app.data.model.studentprofile;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;

/** A user's profile: the user and the tabs the server defines for their type. */
public class TabsResponseModel {
    public static class TabsResponse {
        private final MetaData metaData;
        private final ArrayList<Tab> tabs;

        public TabsResponse(MetaData metaData, ArrayList<Tab> tabs) {
            this.metaData = metaData;
            // Both the MetaData and the list are kept as passed, so changes made to them elsewhere
            // show here.
            this.tabs = tabs;
        }

        public MetaData getMetaData() {
            return metaData;
        }

        public ArrayList<Tab> getTabs() {
            return tabs;
        }
    }

    /** A profile tab ("info", "batches", "courses", "performance", "payments", "assignments"). */
    public static class Tab extends GsonParcelable {
        public static final Creator<Tab> CREATOR = creator(Tab.class);

        /**
         * A tab's only field; it has no setter, so it holds whatever the source gave, or null.
         */
        private String tabName;

        public String getTabName() {
            return tabName;
        }
    }
}
