/*
 * The callbacks OtpPresenter drives after a code request, plus a permission result and two
 * defaults that route messages into BaseView's error methods.
 */
package co.valmera.app.ui.common.otp;

import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.ui.base.BaseView;

/** The legacy OTP screen: the code request's outcome and the resend countdown. */
public interface OtpView extends BaseView {
    void onOtpGenerated(GenerateOtp.GenerateOtpResponse response);

    void onOtpGenerateError();

    /** true: the countdown stops and the resend options show; false: the countdown shows. */
    void showResendOptions(boolean stopTimer);

    /** Sets the countdown to its full length: 60 s when the code comes by call, else 30 s. */
    void resetCountdown(boolean manualEntry);

    /**
     * Runs the countdown set by resetCountdown; OtpPresenter passes the same viaCall flag to both.
     */
    void startCountdown(boolean waitingForCall);

    void onPermissionResult(int requestCode, boolean isPermissionGranted);

    /**
     * Both defaults only forward, so an implementation may override them to show messages
     * differently.
     */
    default void showErrorMessage(String message) {
        onError(message);
    }

    default void showAlert(int resId) {
        onErrorRes(resId);
    }
}
