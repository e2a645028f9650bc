/*
 * The contract the profile presenter drives: bank details to fill in, the saved-profile signal and
 * closing.
 */
package co.valmera.app.ui.feature.profile;

import co.valmera.app.data.model.payments.TutorBankDetailsModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** The own-profile editor: a tutor's bank details, the saved profile, closing. */
public interface ProfileView extends BaseView {
    void showBankDetails(TutorBankDetailsModel.TutorBankDetails details);

    void onProfileUpdated();

    void onClose();

    BaseActivity getBaseActivity();

    /**
     * The default routes a string resource to showToastRes, so implementers need not write it.
     */
    default void showMessage(int resId) {
        showToastRes(resId);
    }
}
