/*
 * Callbacks EnquiryPresenter makes on its screens. Each is a no-op by default, so a screen
 * overrides only those it needs. showRefreshing comes before a page request, and hideRefreshing
 * comes before that page's result.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import co.valmera.app.data.model.caretaker.GetTutorsModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryListModel;
import co.valmera.app.ui.base.BaseView;

/** The enquiries list (a page of enquiries, the caretaker tutors) and the edit screen (the saved enquiry). */
public interface EnquiryView extends BaseView {
    default void onEnquiriesLoaded(EnquiryListModel model) {
    }

    default void onTutorsLoaded(GetTutorsModel model) {
    }

    default void showRefreshing() {
    }

    default void hideRefreshing() {
    }

    default void onEnquiryResult(Enquiry enquiry) {
    }
}
