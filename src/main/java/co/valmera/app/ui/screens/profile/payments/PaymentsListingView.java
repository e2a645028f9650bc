/*
 * Declares the two outcomes a payments listing can receive: a fee record's instalment data, or
 * notice that there is none.
 */
package co.valmera.app.ui.screens.profile.payments;

import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel;
import co.valmera.app.ui.base.BaseView;

/** A student's instalments of one fee record (from the profile's payments tab). */
public interface PaymentsListingView extends BaseView {
    void onPaymentsLoaded(PaymentsResponseModel.Data.ResponseData data);

    void onPaymentsEmpty();
}
