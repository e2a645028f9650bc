package co.valmera.app.ui.common.signup

/** What the sign-up screen does once the server has answered: verify the login again, or go home. */
enum class SIGNUPRESPONSE { OPEN_OTP, OPEN_HOME }
