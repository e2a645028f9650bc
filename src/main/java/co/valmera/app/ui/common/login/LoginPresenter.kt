package co.valmera.app.ui.common.login

/** A page of the login sheet, as the sheet's close button and the OTP check reach it. */
interface LoginPresenter {
    fun handleClose() {}

    fun navigateNext()
}
