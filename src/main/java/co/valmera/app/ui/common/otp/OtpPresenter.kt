/*
 * Requests a one-time code and drives the OTP screen's countdown. generateOtp and resendOtp both
 * go through requestOtp, and the first always asks for SMS. The request runs on the io scheduler.
 * On the ui scheduler, a success hands the response to the view and restarts the countdown, while
 * a failure reports the error and brings back the resend options.
 */
package co.valmera.app.ui.common.otp

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Asks the server (auth/otp) to send a code to a mobile number (loginType 0) or an e-mail address,
 * by SMS or, on a retry, by call; then starts the screen's countdown to the resend options.
 */
class OtpPresenter<V : OtpView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun generateOtp(mobileOrEmail: String, countryCode: String, orgId: Int?, loginType: Int) =
        requestOtp(mobileOrEmail, countryCode, orgId, loginType, false)

    fun resendOtp(mobileOrEmail: String, countryCode: String, orgId: Int?, loginType: Int, viaCall: Boolean) =
        requestOtp(mobileOrEmail, countryCode, orgId, loginType, viaCall)

    private fun requestOtp(mobileOrEmail: String, countryCode: String, orgId: Int?, loginType: Int, viaCall: Boolean) {
        val body = JsonObject().apply {
            // Only loginType 0 sends mobile and countryCode; any other value sends the input as
            // email and drops the country code.
            if (loginType == 0) {
                addProperty("mobile", mobileOrEmail)
                addProperty("countryCode", countryCode)
            } else {
                addProperty("email", mobileOrEmail)
            }
            // orgId is left out of the body when null.
            orgId?.let { addProperty("orgId", it) }
            addProperty("viaCall", viaCall)
        }
        // The server answers a code request without an id of its own; the request's time then
        // identifies it, so the screen always hands a session id back with the code.
        val requestedAt = System.currentTimeMillis()
        compositeDisposable.add(dataManager.generateOtp(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (!isViewAttached) return@subscribe
                // A reply without data still yields an empty response, so the session fallback
                // below applies.
                val data = response.data ?: GenerateOtp.GenerateOtpResponse()
                if (data.sessionId == 0L) data.sessionId = requestedAt
                view.onOtpGenerated(data)
                // Reset comes before start so the timer begins from its full length, with the
                // resend options hidden meanwhile.
                view.resetCountdown(viaCall)
                view.showResendOptions(false)
                view.startCountdown(viaCall)
            }, { e ->
                ErrorLogger.logException(e)
                if (!isViewAttached) return@subscribe
                view.onOtpGenerateError()
                view.showResendOptions(true)
            }))
    }
}
