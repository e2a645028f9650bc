/*
 * The hooks a login-sheet page offers; only navigateNext has no default.
 */
package co.valmera.app.ui.common.login

/** A page of the login sheet, as the sheet's close button and the OTP check reach it. */
interface LoginPresenter {
    fun handleClose() {}

    /** Null when the page leaves back to the sheet. */
    fun handleBackPress(): Unit? = null

    fun navigateNext()
}
