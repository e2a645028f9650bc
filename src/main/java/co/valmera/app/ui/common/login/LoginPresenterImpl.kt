/*
 * Turns an OTP submission into a verification request and routes on its result. Loading shows the
 * activity's spinner, and an error shows its message. A success opens sign-up for a new user or
 * the logged-in landing screen for a known one, then finishes the sheet.
 */
package co.valmera.app.ui.common.login

import android.content.Intent
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.loginV2.OtpFragment
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.app.ui.shared.utils.isPhoneNumber

/**
 * Checks the code the OTP page submits. A known user's session is stored and login routes them to
 * their home; a new user goes on to sign-up with the verified login and the org's parent-login setting.
 */
class LoginPresenterImpl(
    private val activity: LoginBottomSheetActivity,
    private val viewModel: LoginBottomSheetActivityViewModel
) : OtpFragment.OtpVerifyListener {

    override fun onOtpSubmit(number: String, smsOtp: String, otpAuthType: Int, sessionId: Long, asLogin: Boolean) {
        // Each submit observes its own new LiveData, bound to the activity's lifecycle.
        viewModel.verifyOtp(number, smsOtp, otpAuthType, sessionId).observe(activity) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> activity.showLoading()
                ResourceStatus.ERROR -> {
                    activity.hideLoading()
                    activity.onError(resource.error?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    activity.hideLoading()
                    // A success with no details only hides loading, and the sheet stays open.
                    val details = resource.data?.data ?: return@observe
                    if (details.isNewUser) {
                        activity.startActivity(Intent(activity, SignUpActivityV2::class.java).apply {
                            putExtra(SignUpActivityV2.PARAM_MOBILE_NUM_OR_EMAIL, number)
                            putExtra(SignUpActivityV2.PARAM_DETAILS, details.user ?: co.valmera.app.data.model.base.UserBaseModel())
                            putExtra(SignUpActivityV2.PARAM_OTP_TOKEN, details.verifiedToken)
                            // The country code is always "IN" here, whatever the number.
                            putExtra(SignUpActivityV2.PARAM_COUNTRY_CODE, "IN")
                            putExtra(SignUpActivityV2.PARAM_SESSION_ID, sessionId)
                            // 0 for a phone number and 1 for an e-mail, the same login types
                            // CredentialsFragment uses.
                            putExtra(SignUpActivityV2.PARAM_LOGIN_TYPE, if (number.isPhoneNumber()) 0 else 1)
                            // 0 when no org settings are saved.
                            putExtra(SignUpActivityV2.PARAM_PARENT_LOGIN_AVAILABLE, viewModel.getSavedOrgSettings()?.data?.parentLoginAvailable ?: 0)
                        })
                    } else {
                        activity.startActivity(LoginLandingActivity.loginIntent(activity))
                    }
                    // Runs on both routes, so the sheet is closed whether the user goes to sign-up
                    // or to the landing screen.
                    activity.finish()
                }
            }
        }
    }
}
