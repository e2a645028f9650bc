/*
 * Callbacks for the fees hub: the list of tutors, the signal to build the payment tabs, and a
 * notice that data was updated.
 */
package co.valmera.app.ui.tutor.payments;

import co.valmera.app.data.model.caretaker.GetTutorsModel;
import co.valmera.app.ui.base.BaseView;

/** The payments screen (fees hub). */
public interface MvpView extends BaseView {
    /** The tutors a tutor may view the fees of ("view as"). */
    void onTutorsFetched(GetTutorsModel model);

    void loadPaymentTabs();

    void onPaymentDataUpdated();
}
