/*
 * Drives the OTP login screen: it posts the entered code to verifyOtp, or logs in as a guest, and
 * routes the answer to the view. A response without data shows the server's message. A returning
 * user's details are saved as the session before proceedToHome. A new user first waits for the
 * country list, then opens sign-up with or without details the server already holds. Every call
 * runs on the io scheduler, returns on the ui one, is held in compositeDisposable, and checks that
 * the view is still attached before using it.
 */
package co.valmera.app.ui.common.checkUser

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.LoginResponse
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.extensions.isValidEmailId
import co.valmera.app.ui.common.extensions.isValidMobileNo
import co.valmera.app.ui.common.login.saveLogin
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.TimeZone
import javax.inject.Inject

/**
 * The legacy login: checks the code the OTP screen returns (auth/verify). A known user's session is
 * stored and the screen goes home; a new user goes on to sign-up with the verified login and the
 * countries the server offers.
 */
class CheckUserPresenter<V : CheckUserView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * True only when the stored login mode equals the logged-in mode's type; a guest or unset mode
     * gives false.
     */
    override fun isLoggedIn(): Boolean = dataManager.getLoginMode() == Analytics.LoginMode.MODE_LOGGED_IN.type

    fun isValidMobile(mobile: String?): Boolean = mobile.isValidMobileNo()

    fun isValidEmail(email: String?): Boolean = email.isValidEmailId()

    /** Support chat is offered when the org grants it. */
    fun isIntercomEnabled(): Boolean = dataManager.hasPermission("PERMISSION_SUPPORT")

    /** Keeps the org's code and refreshes its stored login settings; a failure leaves the old ones. */
    fun fetchOrgDetails(orgCode: String) {
        // The org code is stored before the view check, so it is kept even when no org id is
        // available and no settings are fetched.
        dataManager.setKeyValue("PREF_KEY_ORG_CODE", orgCode)
        val orgId = view?.orgId ?: return
        // Sends the device's default time zone id with the request; on success the whole response
        // is stored, and on failure it is only logged.
        compositeDisposable.add(dataManager.getOrgSettings(orgId, orgCode, TimeZone.getDefault().id)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ dataManager.saveOrgSettings(it) }, { ErrorLogger.logException(it) }))
    }

    /** loginType 0 is a mobile number, 1 an e-mail address; otp is the code the user entered. */
    fun checkUserWithOtpToken(mobileOrEmail: String, otp: String, loginType: Int, sessionId: Long, orgId: Int?) {
        val body = JsonObject().apply {
            // Example: loginType 1 builds {email, otp, sessionId}, plus orgId when given;
            // loginType 0 uses mobile and adds countryCode. Any loginType other than 0 is treated
            // as e-mail.
            addProperty(if (loginType == 0) "mobile" else "email", mobileOrEmail)
            if (loginType == 0) addProperty("countryCode", "91")
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            orgId?.let { addProperty("orgId", it) }
        }
        // Loading is shown here and hidden by whichever branch ends the flow, which for a new user
        // comes only after the country list.
        view.showLoading()
        compositeDisposable.add(dataManager.verifyOtp(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response -> onVerified(mobileOrEmail, sessionId, response) }, { onFailed(it, "API_CHECK_USER") }))
    }

    fun loginAsGuest(orgId: Int?) {
        // A null orgId sends an empty JSON object.
        val body = JsonObject().apply { orgId?.let { addProperty("orgId", it) } }
        view.showLoading()
        compositeDisposable.add(dataManager.loginAsGuest(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val details = response.data
                if (details == null) {
                    view.onError(response.message)
                } else {
                    storeSession(details)
                    view.proceedToHome()
                }
            }, { onFailed(it, "API_GUEST_LOGIN") }))
    }

    private fun onVerified(mobileOrEmail: String, sessionId: Long, response: LoginResponse) {
        if (!isViewAttached) return
        val details = response.data
        // A response without data is a failed check, and the server's message is shown as the
        // error.
        if (details == null) {
            view.hideLoading()
            view.onError(response.message)
            return
        }
        if (!details.isNewUser) {
            view.hideLoading()
            storeSession(details)
            view.proceedToHome()
            return
        }
        // Countries are optional for sign-up: null data becomes an empty list, and a failed
        // request is logged and replaced by an empty list, so sign-up still opens.
        compositeDisposable.add(dataManager.getCountries()
            .map { it.data ?: ArrayList() }
            .onErrorResumeNext { e: Throwable -> ErrorLogger.logException(e); Observable.just(ArrayList<CountryResponse>()) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe { countries ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val user = details.user
                // A user object means the server holds the person's details, so the form is
                // prefilled; otherwise the sign-up type choice comes first. Both pass the verified
                // token in place of the OTP.
                if (user != null) {
                    view.openSignUp(mobileOrEmail, user, details.verifiedToken, countries, sessionId)
                } else {
                    view.openSignUpType(mobileOrEmail, details.verifiedToken, countries, sessionId)
                }
            })
    }

    /**
     * saveLogin is an extension on BasePresenter<BaseView>; the unchecked cast lets this
     * presenter, typed on V, call it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun storeSession(details: UserLoginDetails) = (this as BasePresenter<BaseView>).saveLogin(details)

    private fun onFailed(e: Throwable, apiName: String) {
        if (!isViewAttached) return
        view.hideLoading()
        // Retrofit errors go to the shared handler tagged with the API name; any other error shows
        // its localized message.
        if (e is RetrofitException) handleApiError(e, null, apiName) else view.onError(e.localizedMessage)
    }
}
