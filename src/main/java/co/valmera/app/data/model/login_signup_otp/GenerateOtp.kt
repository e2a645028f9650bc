/*
 * A field the reply leaves out keeps its default: status 0, otpSent and isNewUser false, sessionId
 * 0, and message and data null.
 */
package co.valmera.app.data.model.login_signup_otp

/** The server's reply to an OTP request. */
class GenerateOtp {
    var status: Int = 0
    var message: String? = null
    var data: GenerateOtpResponse? = null

    class GenerateOtpResponse {
        var otpSent: Boolean = false
        var isNewUser: Boolean = false
        var sessionId: Long = 0
    }
}
