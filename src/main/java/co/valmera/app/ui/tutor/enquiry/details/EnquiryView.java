/*
 * Each callback has an empty default, so the details and history screens implement only what they
 * use. getBaseActivity returns null unless a screen overrides it. The presenter calls these on the
 * ui scheduler after its requests finish.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** One enquiry's screens: its details and activities, and its history. */
public interface EnquiryView extends BaseView {
    default BaseActivity getBaseActivity() {
        return null;
    }

    default void onEnquiryActivitiesLoaded(EnquiryListActivityModel model) {
    }

    default void onEnquiryActivityAdded() {
    }

    default void onEnquiryStatusUpdated(EnquiryStatus enquiryStatus) {
    }

    default void onEnquiryDeleted() {
    }

    default void finishWithResult() {
    }

    default void onBatchesLoaded(ArrayList<BatchBaseModel> batches) {
    }

    default void onStudentAdded() {
    }

    default void onInvalidContactNumber() {
    }

    /** The enquiry's changes, newest first, as the server keeps them (collection, recordId, added, changes, createdAt). */
    default void onHistoryLoaded(ArrayList<JsonObject> changes) {
    }
}
