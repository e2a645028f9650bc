/*
 * Shared login steps: saveLogin writes a verified login through BasePresenter and then loads it,
 * and UserDetails reads back what was stored, preferring the saved login values over the
 * DataManager's current user ones.
 */
package co.valmera.app.ui.common.login

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.utils.Analytics

/** Stores a verified login through BasePresenter's save steps, then loads it as the session. */
fun BasePresenter<BaseView>.saveLogin(details: UserLoginDetails) {
    saveUserLoginDetails(details)
    // Each permission becomes its own key-value entry.
    details.userSettings?.permissions?.forEach { (name, value) -> saveKeyValue(name, value) }
    saveUserTokens(details)
    details.organizationDetails?.let { saveOrganizationDetails(it) }
    // Any type other than student, parent or guest, or a missing type, is stored as a tutor.
    when (details.user?.type) {
        Analytics.UserType2.STUDENT.value -> details.student?.let { saveStudentLoginDetails(it) }
        Analytics.UserType2.PARENT.value -> details.parent?.let { saveParentLoginDetails(it) }
        Analytics.UserType2.GUEST.value -> saveGuestLoginDetails(details.guest)
        else -> saveTutorLoginDetails(details.tutor)
    }
    // Runs last, after every save step.
    dataManager.loadSession()
}

/** What the login screens know of the user who last logged in on this device. */
class UserDetails(private val dataManager: DataManager) {
    /** The stored number without its "+" and, for longer numbers, the 91 country code. */
    fun savedMobile(): String? = (dataManager.getSavedMobile() ?: dataManager.userMobile)?.removePrefix("+")
        ?.let { if (it.length > 10 && it.startsWith("91")) it.substring(2) else it }

    /**
     * Gives the same value as savedMobile: "+911234567890" becomes "1234567890", while a ten-digit
     * number that starts with 91 is kept as it is.
     */
    fun mobile(): String? = savedMobile()

    fun email(): String? = dataManager.getSavedEmail() ?: dataManager.userEmail

    fun userName(): String? = dataManager.getSavedName() ?: dataManager.userName

    fun token(): String? = dataManager.accessToken
}
