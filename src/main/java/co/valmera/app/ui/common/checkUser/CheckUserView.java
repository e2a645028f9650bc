/*
 * Callbacks the login presenter uses to end the OTP check. A known user goes home; a new user goes
 * to one of two sign-up entries, each carrying the verified token, the country list and the
 * session id.
 */
package co.valmera.app.ui.common.checkUser;

import java.util.ArrayList;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.ui.base.BaseView;

/** The legacy login screen: a known user goes home, a new one on to sign-up. */
public interface CheckUserView extends BaseView {
    void proceedToHome();

    /** A new user whose details the server already holds: straight to the sign-up form. */
    void openSignUp(String mobileOrEmail, UserBaseModel userDetails, String otpToken, ArrayList<CountryResponse> countries, long sessionId);

    /** A new user the server knows nothing of: first choose student, parent or tutor. */
    void openSignUpType(String mobileOrEmail, String otpToken, ArrayList<CountryResponse> countries, long sessionId);

    /**
     * Delegates to BaseView's showToast, so implementers need not write this method.
     */
    default void showMessage(String message) {
        showToast(message);
    }
}
