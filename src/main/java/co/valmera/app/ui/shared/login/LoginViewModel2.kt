/*
 * Builds the OTP request body and publishes its progress on one LiveData that the screen observes:
 * loading first, then success or error. requestOtp is another name for generateOtp.
 */
package co.valmera.app.ui.shared.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.shared.utils.isPhoneNumber
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import javax.inject.Inject

/** The OTP page: asks the server to send a code to a mobile number or e-mail address. */
class LoginViewModel2 @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel(dataManager, schedulerProvider) {
    private val generateOtp = MutableLiveData<Resource<GenerateOtp.GenerateOtpResponse>>()

    fun generateOtpLiveData(): LiveData<Resource<GenerateOtp.GenerateOtpResponse>> = generateOtp

    fun generateOtp(numberOrEmail: String, countryCode: String, orgId: Int, userType: Int, viaCall: Boolean) {
        val body = JsonObject().apply {
            // A value that matches isPhoneNumber, such as "+919876543210", goes as mobile.
            // Anything else goes as email, whether or not it is a valid address.
            addProperty(if (numberOrEmail.isPhoneNumber()) "mobile" else "email", numberOrEmail)
            addProperty("countryCode", countryCode)
            addProperty("orgId", orgId)
            addProperty("userType", userType)
            addProperty("viaCall", viaCall)
        }
        // Set on the caller's thread before the request starts. The outcome is observed on the ui
        // scheduler.
        generateOtp.value = Resource.loading()
        compositeDisposable.add(dataManager.generateOtp(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ generateOtp.value = Resource.success(it.data) }, { generateOtp.value = Resource.error(it) }))
    }

    fun requestOtp(numberOrEmail: String, countryCode: String, orgId: Int, userType: Int, viaCall: Boolean) =
        generateOtp(numberOrEmail, countryCode, orgId, userType, viaCall)
}
