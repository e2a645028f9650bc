/*
 * Turns the base paged list response into an EnquiryModel, a smaller holder of the page's
 * enquiries and the total count.
 */
package co.valmera.app.data.model.enquiry;

import java.util.ArrayList;

import co.valmera.app.data.model.base.ListResponse;

/** One page of enquiries ("data") and how many match in all ("count"), as one {@link EnquiryModel}. */
public class EnquiryListModel extends ListResponse<Enquiry> {

    /**
     * Builds a new EnquiryModel on every call from getData and getCount. totalCount can therefore
     * exceed enquiries.size() while more pages remain.
     */
    public EnquiryModel getEnquiryModel() {
        return new EnquiryModel(getData(), getCount());
    }

    public static class EnquiryModel {
        private final ArrayList<Enquiry> enquiries;
        private final int totalCount;

        public EnquiryModel(ArrayList<Enquiry> enquiries, int totalCount) {
            this.enquiries = enquiries;
            this.totalCount = totalCount;
        }

        public ArrayList<Enquiry> getEnquiries() {
            return enquiries;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
