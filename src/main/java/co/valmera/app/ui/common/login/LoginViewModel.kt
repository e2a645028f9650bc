/*
 * Serves the login landing screen. It reads stored user details and permissions straight from the
 * DataManager and saves the org code as a key-value. It also runs a guest login, whose progress
 * all goes to one LiveData that the screen observes through loginResult.
 */
package co.valmera.app.ui.common.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.LoginResponse
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import javax.inject.Inject

/** The login landing screen: who logged in last, and the guest login. */
class LoginViewModel @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    private val presenter: BasePresenter<BaseView>
) : BaseViewModel(dataManager, schedulerProvider) {
    /**
     * One LiveData serves every guest login, so a screen that observes it once also sees each
     * later attempt.
     */
    private val loginResult = MutableLiveData<Resource<LoginResponse>>()

    fun loginResult(): LiveData<Resource<LoginResponse>> = loginResult

    fun userDetails() = UserDetails(dataManager)

    fun canAccessSupport(): Boolean = dataManager.hasPermission("PERMISSION_SUPPORT")

    fun canAccessMarketing(): Boolean = dataManager.hasPermission("PERMISSION_MARKETING")

    fun setOrgCode(orgCode: String) = dataManager.setKeyValue("PREF_KEY_ORG_CODE", orgCode)

    /** The guest login: the org's details come with a guest session. */
    fun fetchOrgDetails(orgId: Int) {
        val body = JsonObject().apply { addProperty("orgId", orgId) }
        // On success the guest login is stored as the session through saveLogin, just as a
        // verified OTP login is.
        load(dataManager.loginAsGuest(body), loginResult) { response -> response.data?.let { presenter.saveLogin(it) } }
    }
}
