/*
 * Packs an enquiry's batch text and its activity list into one inner holder. The outer constructor
 * builds that holder once, and the getter returns the same instance each time. The inner class
 * never reassigns its fields but hands out the list as stored, so changes made to that list show
 * through.
 */
package co.valmera.app.data.model.enquiry;

import java.util.ArrayList;

/** An enquiry's activities with the batches its student was added to. */
public class EnquiryListActivityModel {
    private final EnquiryActivityModel enquiryActivityModel;

    /**
     * Both values pass through unchanged, null included.
     */
    public EnquiryListActivityModel(String batchData, ArrayList<EnquiryActivity> enquiryActivities) {
        enquiryActivityModel = new EnquiryActivityModel(batchData, enquiryActivities);
    }

    public EnquiryActivityModel getEnquiryActivityModel() {
        return enquiryActivityModel;
    }

    public static class EnquiryActivityModel {
        private final String batchData;
        private final ArrayList<EnquiryActivity> enquiryActivities;

        public EnquiryActivityModel(String batchData, ArrayList<EnquiryActivity> enquiryActivities) {
            this.batchData = batchData;
            this.enquiryActivities = enquiryActivities;
        }

        public String getBatchData() {
            return batchData;
        }

        public ArrayList<EnquiryActivity> getEnquiryActivities() {
            return enquiryActivities;
        }
    }
}
