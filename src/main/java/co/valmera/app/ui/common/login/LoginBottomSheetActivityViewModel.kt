/*
 * Backs the login sheet with two requests, each returning a fresh LiveData that BaseViewModel's
 * load fills as the request progresses. Fetched org settings are saved through the DataManager so
 * getSavedOrgSettings can read them later. A verified OTP for an existing user is saved as the
 * session through saveLogin.
 */
package co.valmera.app.ui.common.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.LoginResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.shared.utils.isPhoneNumber
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import javax.inject.Inject

/** The login sheet: the org's login settings and the OTP check. */
class LoginBottomSheetActivityViewModel @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    private val presenter: BasePresenter<BaseView>
) : BaseViewModel(dataManager, schedulerProvider) {

    fun getSharedBaseViewModel(): BaseViewModel = this

    fun getSavedOrgSettings(): OrgSettingsResponse? = dataManager.getSavedOrgSettings()

    fun fetchOrgSettings(orgId: Int, timeZone: String): LiveData<Resource<OrgSettingsResponse>> {
        val result = MutableLiveData<Resource<OrgSettingsResponse>>()
        load(dataManager.getOrgSettings(orgId, null, timeZone), result) { dataManager.saveOrgSettings(it) }
        return result
    }

    /** Checks the code; a known user's login is stored as the session. */
    fun verifyOtp(numberOrEmail: String, otp: String, userType: Int, sessionId: Long): LiveData<Resource<LoginResponse>> {
        val body = JsonObject().apply {
            // The credential goes under "mobile" when it reads as a phone number, and under
            // "email" otherwise.
            addProperty(if (numberOrEmail.isPhoneNumber()) "mobile" else "email", numberOrEmail)
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            // A userType of 0 is left out of the request.
            if (userType != 0) addProperty("userType", userType)
        }
        val result = MutableLiveData<Resource<LoginResponse>>()
        // New users are not stored here; LoginPresenterImpl sends their details on to sign-up
        // instead.
        load(dataManager.verifyOtp(body), result) { response ->
            response.data?.takeIf { !it.isNewUser }?.let { presenter.saveLogin(it) }
        }
        return result
    }
}
