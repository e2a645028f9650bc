/*
 * Splash screen that routes the user to the login landing screen. A user the presenter reports as
 * logged in stops the flow in onCreate. Otherwise, when the presenter says org settings can be
 * skipped, a Play install-referrer connection is opened and a runnable waits 1500 ms. It then
 * reads any UTM parameters from the referrer, reports them to analytics and the presenter, and
 * always navigates to login. If org settings are not skipped, they are requested instead, and
 * onOrgSettingsFetched starts login with the returned flags and country. getCountryCode supplies
 * the country whenever none comes from settings.
 */
package co.valmera.app.ui.common.splash

import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.gca.R
import java.net.URLDecoder
import java.util.HashMap
import java.util.TimeZone
import javax.inject.Inject
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.screens.splash.SplashPresenter
import co.valmera.app.ui.screens.splash.SplashView
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.AnalyticsManager
import co.valmera.app.utils.ErrorLogger
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

class KSplashActivity : BaseActivity(), SplashView {

    @Inject
    lateinit var presenter: SplashPresenter<SplashView>
    /**
     * Holds the delayed referrer runnable so onDestroy can cancel it.
     */
    private var handler: Handler? = null
    /**
     * Instance used only as the receiver for start(...), which launches the login landing screen.
     */
    private var loginActivity: LoginLandingActivity = LoginLandingActivity()
    private var referrerClient: InstallReferrerClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        activityComponent.inject(this)
        presenter.setView(this)
        // When this is true, neither the referrer client nor any navigation is started here.
        if (presenter.checkIfUserLoggedIn())
            return
        initReferrerClient()
        proceedAfterDelay()
    }

    override fun onDestroy() {
        // Dropping the pending runnable keeps it from reading the referrer or navigating after the
        // activity is destroyed.
        handler?.removeCallbacksAndMessages(null)
        referrerClient?.endConnection()
        super.onDestroy()
    }

    /**
     * The connection is asynchronous and its callbacks take no action; readiness is checked later
     * through isReady when the delayed runnable runs.
     */
    private fun initReferrerClient() {
        referrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient?.startConnection(object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.
                    }

                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // API not available on the current Play Store app.
                    }

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        // Connection couldn't be established.
                    }
                }

            }

            override fun onInstallReferrerServiceDisconnected() {

            }
        })
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun getTimeZoneId(): String {
        // Returns the device's default zone ID, for example "Asia/Kolkata".
        return TimeZone.getDefault().id
    }

    private fun proceedAfterDelay() {
        if (presenter.shouldSkipOrgSettings()) {
            handler = Handler()
            // The referrer is read only if the connection finished within these 1500 ms; otherwise
            // login follows with no UTM data.
            handler?.postDelayed({
                try {
                    val serviceConnected = referrerClient?.isReady ?: false
                    println(serviceConnected)
                    if (referrerClient?.isReady == true) {
                        val response: ReferrerDetails = referrerClient?.installReferrer ?: return@postDelayed
                        val referrerUrl: String = URLDecoder.decode(response.installReferrer, "UTF-8")
                        val referrerClickTime: Long = response.referrerClickTimestampSeconds
                        val appInstallTime: Long = response.installBeginTimestampSeconds
                        val instantExperienceLaunched: Boolean = response.googlePlayInstantParam

                        if (!TextUtils.isEmpty(referrerUrl)) {
                            val params = HashMap<String, Any>()
                            // Splits on '&' and then '=': "utm_source=google&utm_medium=cpc" gives
                            // {utm_source=google, utm_medium=cpc}; "a=b=c" keeps only a→b, and a
                            // token without '=' is dropped.
                            for (kv in referrerUrl.split("&")) {
                                val pair: List<String> = kv.split("=")
                                if (pair.size >= 2) {
                                    params[pair[0]] = pair[1]
                                }
                            }

                            // A key absent from the referrer becomes an empty string in the
                            // UtmModel rather than null.
                            val source = if (params.containsKey("utm_source")) {
                                params["utm_source"] as String
                            } else {
                                ""
                            }

                            val medium = if (params.containsKey("utm_medium")) {
                                params["utm_medium"] as String
                            } else {
                                ""
                            }

                            val term = if (params.containsKey("utm_term")) {
                                params["utm_term"] as String
                            } else {
                                ""
                            }

                            val content = if (params.containsKey("utm_content")) {
                                params["utm_content"] as String
                            } else {
                                ""
                            }

                            val campaign = if (params.containsKey("utm_campaign")) {
                                params["utm_campaign"] as String
                            } else {
                                ""
                            }

                            val anId = if (params.containsKey("anid")) {
                                params["anid"] as String
                            } else {
                                ""
                            }
                            // These entries are added after the UTM values are extracted, so they
                            // go into the analytics event but not into the UtmModel.
                            params["PARAM_REFER_URL"] = referrerUrl
                            params["referrerClickTime"] = referrerClickTime.toString()
                            params["instantExperienceLaunched"] = instantExperienceLaunched.toString()
                            params["appInstallTime"] = appInstallTime.toString()
                            AnalyticsManager.getInstance().with(this@KSplashActivity).sendEventNow("UTM_TRACK", params)
                            presenter.sendUtmDetails(UtmModel(source, medium, campaign, term, content, anId), referrerUrl)
                        }
                    }
                } catch (exception: Exception) {
                    ErrorLogger.log(exception)
                } finally {
                    // Inside finally, navigation runs whether parsing succeeds, throws, or the
                    // lambda exits early through return@postDelayed.
                    navigateToLogin()
                }
            }, 1500L)

        } else {
            // The org id comes from a string resource parsed as an integer.
            presenter.fetchOrgSettings(getString(R.string.valmera_org_id).toInt(), getString(R.string.valmera_org_code))
        }
    }

    override fun navigateToLogin(loginType: Int) {
        // Uses fixed yes/no flags and the device's own country code instead of server-provided
        // settings.
        loginActivity.start(
            this, loginType, Analytics.YesNo.NO.value, Analytics.YesNo.NO.value, Analytics.YesNo.NO.value,
            Analytics.YesNo.YES.value, getCountryCode(), Analytics.YesNo.YES.value, Analytics.YesNo.NO.value
        )
        finish()
    }

    override fun onOrgSettingsFetched(orgSettings: OrgSettingsResponse.OrgSettings?) {
        // A null settings object starts nothing and leaves the splash screen open.
        orgSettings?.let {
            val deviceCountry = if (TextUtils.isEmpty(orgSettings.deviceCountry)) getCountryCode() else orgSettings.deviceCountry
            // A loginType of 1 passes through as 1, and every other value becomes 0; an empty
            // deviceCountry falls back to getCountryCode().
            loginActivity.start(this, if (orgSettings.loginType == 1) 1 else 0, orgSettings.toShowAlternateOption, orgSettings.retryViaCallEnabled, orgSettings.mobileVerificationRequired, orgSettings.parentLoginAvailable, deviceCountry, orgSettings.isManualOTP, orgSettings.guestLoginEnabled)
            finish()
        }
    }

    /**
     * Tries the network country, then the SIM country, and finally falls back to "IN"; for
     * example, a device with no SIM and no network returns "IN".
     */
    override fun getCountryCode(): String {
        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        var countryCode = tm.networkCountryIso
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = tm.simCountryIso
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "IN"
            }
        }
        return countryCode
    }
}
