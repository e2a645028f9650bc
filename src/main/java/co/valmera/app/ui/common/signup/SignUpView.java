/*
 * The view the appointment presenter drives. showMessage defaults to showToast, so implementers
 * need not supply it.
 */
package co.valmera.app.ui.common.signup;

import co.valmera.app.ui.base.BaseView;

/** The tutor's post-sign-up screen: books a demo appointment, then offers to leave. */
public interface SignUpView extends BaseView {
    /** The institute the appointment is booked with. */
    int getIdentifier();

    /** Asks whether to leave the app now. */
    void promptExit();

    default void showMessage(String message) {
        showToast(message);
    }
}
