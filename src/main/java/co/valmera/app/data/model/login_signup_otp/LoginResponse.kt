/*
 * data holds the details as the base UserLoginDetails type and stays null when the reply has none.
 */
package co.valmera.app.data.model.login_signup_otp

/** The server's reply to a verified OTP, a sign-up or a guest login. */
class LoginResponse {
    var status: Int = 0
    var message: String? = null
    var data: UserLoginDetails? = null
}
