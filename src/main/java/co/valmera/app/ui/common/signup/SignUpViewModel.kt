/*
 * Sends a sign-up request and publishes its progress and outcome as LiveData for the screen to
 * observe. signUp first posts loading. The reply then posts one of three results: success with
 * OPEN_HOME after saving the login through the injected presenter, success with OPEN_OTP when
 * verification must be redone, or an error. The request runs on the io scheduler, reports on ui,
 * and is held in the composite disposable.
 */
package co.valmera.app.ui.common.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.extensions.isValidEmailId
import co.valmera.app.ui.common.login.saveLogin
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import javax.inject.Inject

/**
 * Registers a new student or parent (auth/signup) with the login the OTP step verified. A created
 * account's session is stored and the screen goes home; a verification the server no longer
 * accepts sends the screen back to verify the login.
 */
class SignUpViewModel @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    private val presenter: BasePresenter<BaseView>
) : BaseViewModel(dataManager, schedulerProvider) {

    private val signUpState = MutableLiveData<Resource<SIGNUPRESPONSE>>()

    /**
     * Exposed read-only, so only this class posts states.
     */
    fun getSignUpState(): LiveData<Resource<SIGNUPRESPONSE>> = signUpState

    fun isValidEmail(email: String?): Boolean = email.isValidEmailId()

    /** A parent's home is chosen by the login landing screen (it knows the linked children). */
    fun shouldOpenLoginLanding(): Boolean = isParent()

    fun signUp(type: Int, name: String, countryCode: String, mobile: String, email: String?, otpToken: String, sessionId: Long) {
        val body = JsonObject().apply {
            addProperty("verifiedToken", otpToken)
            addProperty("name", name)
            addProperty("type", type)
            // A blank mobile or email is left out of the body, so either key can be absent.
            if (mobile.isNotBlank()) addProperty("mobile", mobile)
            if (!email.isNullOrBlank()) addProperty("email", email)
            addProperty("countryCode", countryCode)
            addProperty("sessionId", sessionId)
        }
        signUpState.value = Resource.loading()
        compositeDisposable.add(dataManager.signUp(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val details = response.data
                when {
                    // A reply without data becomes an error carrying the server's message.
                    details == null -> signUpState.value = Resource.error(IllegalStateException(response.message))
                    // A reply flagged isNewUser saves nothing and sends the screen back to verify.
                    details.isNewUser -> signUpState.value = Resource.success(SIGNUPRESPONSE.OPEN_OTP)
                    else -> {
                        presenter.saveLogin(details)
                        signUpState.value = Resource.success(SIGNUPRESPONSE.OPEN_HOME)
                    }
                }
            }, { e ->
                signUpState.value = if (e is RetrofitException && e.statusCode == 400 &&
                    e.errorMessage?.contains("token", ignoreCase = true) == true
                ) Resource.success(SIGNUPRESPONSE.OPEN_OTP) else Resource.error(e)
            }))
    }
}
