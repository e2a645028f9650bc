package co.valmera.app.ui.screens.splash

import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseView

interface SplashView : BaseView {
    fun getTimeZoneId(): String

    fun getCountryCode(): String

    fun navigateToLogin(loginType: Int)

    fun onOrgSettingsFetched(orgSettings: OrgSettingsResponse.OrgSettings?)
}
