/*
 * Runs a three-page login flow in a view pager: the entry point at index 0, credentials at 1 and
 * OTP at 2. On create it binds the views and gets the view model. It then loads org settings,
 * either from the view model's saved copy or through an observed network call. Only after that
 * does it build the pager and log guest analytics. The fragments call back through listener
 * interfaces, and navigateTo maps string level keys to pager indices, passing prefill data into
 * the target fragment. Back and close are routed to whichever page implements LoginPresenter.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsHelper2
import co.valmera.gca.databinding.ActivityBottomSheetLoginBinding
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.login.CredentialsFragment
import co.valmera.app.ui.common.login.EntryPointFragment
import co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel
import co.valmera.app.ui.common.login.LoginPresenter
import co.valmera.app.ui.common.login.LoginPresenterImpl
import co.valmera.app.ui.common.utils.StringUtils
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter
import co.valmera.app.ui.common.utils.getAppIdentifier
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import java.util.HashMap
import java.util.TimeZone
import timber.log.Timber

class LoginBottomSheetActivity : BaseActivity(), EntryPointFragment.Listener, CredentialsFragment.CredentialsListener, OtpFragment.OtpHostListener, OtpFragment.OtpVerifyListener {

    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    private lateinit var binding: ActivityBottomSheetLoginBinding
    private var orgSettingsResponse: OrgSettingsResponse? = null

    /**
     * Built on the first OTP submission, when onCreate has already assigned viewModel; building it
     * before then would read the uninitialized lateinit.
     */
    private val presenter: OtpFragment.OtpVerifyListener by lazy {
        LoginPresenterImpl(this, viewModel)
    }

    /**
     * Returns to the credentials page with an empty bundle, so no prefill is applied on the way
     * back.
     */
    override fun onBackRequested() {
        val bundle = Bundle()
        navigateTo("level_1", bundle)
    }

    override fun onPrefilledCredentials(prefilledCredentials: String?) {
        openLevel1WithCredentials(prefilledCredentials)
    }

    override fun onCredentialsReceived(credentials: String) {
        val bundle = Bundle()
        bundle.putString("received", credentials)
        navigateTo("level_2", bundle)
    }

    /**
     * A null value leaves the bundle empty, and navigateTo's fallback key "data1" is absent too,
     * so the page changes without any prefill.
     */
    override fun openLevel1WithCredentials(enteredCredentials: String?) {
        val bundle = Bundle()
        enteredCredentials?.let {
            bundle.putString("param_prefilled_cred", it)
        }
        navigateTo("level_1", bundle)
    }

    fun getBaseViewModel(): BaseViewModel {
        return viewModel.getSharedBaseViewModel()
    }

    /**
     * The order the pages are added fixes the indices 0, 1 and 2 that navigateTo uses. With no org
     * settings, the credentials page gets a default with every option set to NO and loginType 0.
     * The deeplink's paramOne picks the first level (default "level_1"), and paramTwo travels as
     * "data1".
     */
    fun setupPager(data: DeeplinkModel?) {
        val adapter = BatchDetailsPagerAdapter(supportFragmentManager)
        EntryPointFragment().let { adapter.addFragment(it) }
        adapter.addFragment(CredentialsFragment.newInstance(orgSettingsResponse?.data ?: OrgSettingsResponse.OrgSettings().apply {
            toShowAlternateOption = Analytics.YesNo.NO.value
            guestLoginEnabled = Analytics.YesNo.NO.value
            parentLoginAvailable = Analytics.YesNo.NO.value
            loginType = 0
            retryViaCallEnabled = Analytics.YesNo.NO.value
            mobileVerificationRequired = Analytics.YesNo.NO.value
            deviceCountry = null
        }))
        adapter.addFragment(OtpFragment())
        binding.loginViewPager.adapter = adapter
        navigateTo(data?.paramOne ?: "level_1", Bundle().apply {
            putString("data1", data?.paramTwo)
        })
    }

    /**
     * Logs only when the deeplink has a source: "Buy Course" maps to the buy-now action and any
     * other source to know-more. Exceptions are recorded, not rethrown, so a logging failure does
     * not stop the login.
     */
    fun trackGuestAnalytics(data: DeeplinkModel?) {
        data?.let {
            data.paramSource?.let { source ->
                val action = when (source) {
                    "Buy Course" -> getString(R.string.buy_now_guest)
                    else -> getString(R.string.know_more_guest)
                }
                try {
                    val map = HashMap<String, Any>()
                    map["ACTION"] = action
                    map["source"] = source
                    AnalyticsHelper2.logEvent(map, this)
                } catch (e: Exception) {
                    ErrorLogger.record(e)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An OK result for request 1378 prefills the returned email or number on the credentials
        // page, with flow 101 instead of navigateTo's default 100; every other result goes to
        // super.
        if (requestCode == 1378 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("param_email_num")?.let {
                val bundle = Bundle().apply {
                    putString("param_prefilled_cred", it)
                    putInt("param_navigation_flow", 101)
                }
                navigateTo("level_1", bundle)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // If no presenter is found for the current page, the elvis falls through to the default
        // back handling.
        currentPresenter()?.handleBackPress() ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBottomSheetLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[LoginBottomSheetActivityViewModel::class.java]
        // The portrait lock is skipped only on API 26; every other version is forced to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        handleClickListeners()
        // The deeplink comes from the extras under "DEEPLINK_MODEL"; when it is absent, data is
        // null and the flow starts at level_1.
        fetchOrgSettings(intent?.extras?.getParcelable("DEEPLINK_MODEL"))
    }

    private fun handleClickListeners() {
        binding.closeButton.setOnClickListener {
            currentPresenter()?.handleClose()
        }
        binding.hideKeyboardButton.setOnClickListener {
            hideKeyboard()
        }
    }

    /**
     * Any exception while looking up the page turns into null, so callers treat it the same as a
     * page that is not a presenter.
     */
    private fun currentPresenter(): LoginPresenter? {
        return try {
            (binding.loginViewPager.adapter as? BatchDetailsPagerAdapter)?.getItem(binding.loginViewPager.currentItem) as? LoginPresenter
        } catch (e: Exception) {
            null
        }
    }

    override fun onOtpVerified() {
        // Calls the base class directly to bypass this class's presenter-routed onBackPressed, so
        // a verified OTP closes the screen through the default back path.
        super.onBackPressed()
    }

    /**
     * fetches org settings if they are already saved in the viewModel, then use it,
     * else if not present, make an api call and fetch. THIS IS AN ASYNC CALL
     * so manage the calls to trackers and the pager setup accordingly.
     */
    fun fetchOrgSettings(data: DeeplinkModel?) {
        // The saved path runs synchronously; the API path below sets up the pager only when the
        // observer receives a result.
        viewModel.getSavedOrgSettings()?.let {
            Timber.i("OrgSettingsResponse found saved!!")
            orgSettingsResponse = it
            setupPager(data)
            trackGuestAnalytics(data)
        } ?: run {
            Timber.v("OrgSettingsResponse not found saved. Making API call!!")
            viewModel.fetchOrgSettings(getAppIdentifier(),
                TimeZone.getDefault().id).observe(this, { resource ->
                when (resource.status) {
                    ResourceStatus.LOADING -> {
                        viewModel.getSharedBaseViewModel().setLoading(true)
                    }

                    // ERROR is handled like SUCCESS, so the pager is still built; if resource.data
                    // is null, setupPager falls back to the all-NO defaults.
                    ResourceStatus.SUCCESS, ResourceStatus.ERROR -> {
                        viewModel.getSharedBaseViewModel().setLoading(false)
                        orgSettingsResponse = resource.data as OrgSettingsResponse?
                        setupPager(data)
                        trackGuestAnalytics(data)
                    }
                    else -> Unit

                }
            })
        }
    }

    override fun onOtpSubmit(contactNo: String, optId: String, countryCode: Int, studentId: Long, flag: Boolean) {
        // Passes the OTP submission to the lazily built LoginPresenterImpl.
        presenter.onOtpSubmit(contactNo, optId, countryCode, studentId, flag)
    }

    companion object

    /**
     * Level keys not listed below fall through the when without changing the page.
     */
    fun navigateTo(level: String,bundle: Bundle) {
        when (level) {
            "level_0" -> {
                binding.loginViewPager.currentItem = 0
                // Runs 200 ms after the page switch and is skipped if the activity is finishing by
                // then.
                Handler().postDelayed({
                    if (!isFinishing) {
                        (((binding.loginViewPager.adapter as? BatchDetailsPagerAdapter)?.getItem(0) as? EntryPointFragment)?.showLoading(true))
                    }
                }, 200)
            }

            "level_1" -> {
                binding.loginViewPager.currentItem = 1
                val data = bundle.getString("param_prefilled_cred") ?: bundle.getString("data1")
                if (StringUtils.isValid(data)) {
                    Handler().postDelayed({
                        if (!isFinishing) {
                            (((binding.loginViewPager.adapter as? BatchDetailsPagerAdapter)?.getItem(1) as? CredentialsFragment)?.setPrefill(Pair<Int, String>(bundle.getInt("param_navigation_flow", 100), data!!)))
                        }
                    },200)
                }
            }

            "level_2" -> {
                binding.loginViewPager.currentItem = 2
                val data = bundle.getString("received")
                // Unlike the other branches, this one sets the credentials on the OTP page at
                // once, without a delay.
                if (StringUtils.isValid(data)) ((binding.loginViewPager.adapter as? BatchDetailsPagerAdapter)?.getItem(2) as? OtpFragment)?.receivedCredentials = data
            }

            "verification_only" -> {
                // Opens the OTP page in verify-as-login mode using the deeplink's "data1" value;
                // invalid data switches the page without configuring it.
                binding.loginViewPager.currentItem = 2
                val data = bundle.getString("data1")
                if (StringUtils.isValid(data)) {
                    Handler().postDelayed({
                        if (!isFinishing) {
                            val otpFragment = ((binding.loginViewPager.adapter as? BatchDetailsPagerAdapter)?.getItem(2) as? OtpFragment)
                            otpFragment?.setVerifyAsLogin(true)
                            otpFragment?.receivedCredentials = data
                        }
                    }, 200)
                }
            }

            "continue_with_prefilled" -> {
                // Shows the OTP page, but also prefills the credentials page with flow 101 by
                // default, so going back to it shows the same value. The OTP page is set with
                // verify-as-login off.
                binding.loginViewPager.currentItem = 2
                val data = bundle.getString("data1")
                if (StringUtils.isValid(data))
                    Handler().postDelayed({
                        if (!isFinishing) {
                            (((binding.loginViewPager.adapter as? BatchDetailsPagerAdapter)?.getItem(1) as? CredentialsFragment)?.setPrefill(Pair<Int, String>(bundle.getInt("param_navigation_flow", 101), data!!)))

                            ((binding.loginViewPager.adapter as? BatchDetailsPagerAdapter)?.getItem(2) as? OtpFragment)?.apply {
                                setVerifyAsLogin(false)
                                receivedCredentials = data
                            }
                        }
                    }, 200)
            }
        }
    }
}
