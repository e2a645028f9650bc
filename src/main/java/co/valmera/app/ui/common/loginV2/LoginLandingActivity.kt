/*
 * Runs the sign-in landing screen. It reads launch extras, sends deep links and already signed-in
 * users straight to a role-specific home screen, and otherwise lets the user type or pick a mobile
 * number or email before handing off to a login/registration deeplink. onCreate fixes the call
 * order: the view model, extras and login observer come first, then the credentials client, then
 * handleIncomingIntent (which may leave or finish), and the intro pager last. loginType (0 for
 * mobile, 1 for email) is shared state that setupInputMode, setupHint, the hint picker and the
 * clickable switch links all read, and the links flip it. A background thread keeps cycling the
 * intro pages until onDestroy interrupts it.
 */
package co.valmera.app.ui.common.loginV2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.gca.R
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.tabs.TabLayoutMediator
import io.intercom.android.sdk.Intercom
import co.valmera.gca.databinding.ActivityLoginBinding
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.extensions.isNo
import co.valmera.app.ui.common.extensions.isNotNullAndNotEmpty
import co.valmera.app.ui.common.extensions.isValidEmailId
import co.valmera.app.ui.common.extensions.isValidMobileNo
import co.valmera.app.ui.common.extensions.toBoolean
import co.valmera.app.ui.common.extensions.toVisibleIf
import co.valmera.app.ui.common.transformer.PageTransformer
import co.valmera.app.ui.common.login.LoginTabFragment
import co.valmera.app.ui.common.login.LoginViewModel
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ErrorLogger

class LoginLandingActivity : BaseActivity() {

    /**
     * Built in onCreate and used only by requestHint to create the hint picker intent, so the
     * picker can be requested only after onCreate has assigned it.
     */
    private var credentialsClient: GoogleApiClient? = null
    private lateinit var binding: ActivityLoginBinding
    private lateinit var viewModel: LoginViewModel
    /**
     * Assigned in setupViewPager; advanceTab reads its item count to know when to wrap back to the
     * first page.
     */
    private var pagerAdapter: LoginPagerAdapter? = null
    /**
     * Kept so that onDestroy can interrupt the auto-advance loop.
     */
    private var tabPollingThread: Thread? = null

    /**
     * 0 selects mobile input and 1 selects email. It is read from the launch extras and flipped
     * with 1 - loginType by the clickable switch links.
     */
    private var loginType = 0
    /**
     * Holds the stored mobile (first 10 characters) or email shown on the continue button. It is
     * cleared to "" when the user picks "login as different user".
     */
    private var prefilledNumber: String? = null
    /**
     * Once true, hasPrefilledLogin returns false for the rest of this activity's life, so the
     * stored login is never offered again.
     */
    private var isDifferentUser: Boolean = false
    private var showGuestLogin: Boolean = false
    /**
     * When this is not No, setupHint turns part of the prompt into a link that switches between
     * mobile and email entry.
     */
    private var toShowAlternateOptions: Int = Analytics.YesNo.NO.value
    /**
     * Read with toBoolean in updateViewVisibility to decide whether the guest link may appear.
     */
    private var guestLoginEnabled: Int = Analytics.YesNo.NO.value
    /**
     * Set from the hint picker result only when the picked id passes mobile or email validation;
     * submit reads it.
     */
    private var pickedNumber: String? = null

    companion object {
        /**
         * The PARAM_EXIT_APP flag makes handleIncomingIntent finish at once. CLEAR_TOP removes any
         * activities above an existing instance, so the flag closes the stack down to this screen.
         */
        fun exitIntent(activity: BaseActivity): Intent {
            val intent = Intent(activity, LoginLandingActivity::class.java)
            intent.putExtra("PARAM_EXIT_APP", 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * CLEAR_TASK together with NEW_TASK makes the splash screen the only activity left in the
         * task.
         */
        fun splashIntent(activity: BaseActivity): Intent {
            val intent = Intent(activity, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * Carries no extras, so readIntentExtras keeps its defaults: mobile mode, alternate
         * options No and guest login No.
         */
        fun loginIntent(activity: BaseActivity): Intent {
            val intent = Intent(activity, LoginLandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    override fun getActivityComponent(): ActivityComponent {
        return activityComponent
    }

    /**
     * Handles the picker launched by requestHint with request code 200; the two codes must match.
     * A cancelled picker or any other code is ignored. The picked id is normalised and validated
     * for the current loginType, then submitted. If validation fails, pickedNumber keeps its
     * earlier value (null at first), so submit shows the error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val credential: Credential = data!!.getParcelableExtra(Credential.EXTRA_KEY)!!
            if (loginType == 0) {
                var mobile = credential.id
                if (!TextUtils.isEmpty(mobile)) {
                    // Drop a leading 0, 91 or +91 prefix from longer numbers
                    if (mobile.length > 10) {
                        // The prefixes are tested in this order. A 13-character id starting "+91"
                        // matches neither "0" nor "91", so it loses 3 characters and leaves 10. An
                        // id starting "91" loses 2 and one starting "0" loses 1. Ids of 10
                        // characters or fewer are kept as they are.
                        mobile = if (mobile.startsWith("0")) {
                            mobile.substring(1)
                        } else if (mobile.startsWith("91")) {
                            mobile.substring(2)
                        } else if (mobile.startsWith("+91")) {
                            mobile.substring(3)
                        } else {
                            mobile
                        }
                    }
                    if (mobile.isValidMobileNo())
                        pickedNumber = mobile
                }
            } else {
                val email = credential.id
                if (email.isValidEmailId())
                    pickedNumber = email
            }
            // Runs even when the picked value failed validation, so the user always gets either
            // the login screen or a toast.
            submit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        // Must come before readIntentExtras, which reads the stored user details through the view
        // model.
        viewModel = ViewModelProvider(this, viewModelFactory).get(LoginViewModel::class.java)

        // Runs before handleIncomingIntent so that loginType and the guest flags are set when
        // updateViewVisibility and setupInputMode use them.
        readIntentExtras()
        observeLoginResult()

        // Has to exist before handleIncomingIntent, because setupInputMode inside it calls
        // requestHint, which uses this client.
        credentialsClient = GoogleApiClient.Builder(this)
            .addApi(Auth.CREDENTIALS_API)
            .build()

        handleIncomingIntent()
        // Starts the page auto-advance thread; onDestroy stops it.
        setupViewPager()
    }

    /**
     * Parent users get only PARAM_TAB_NAME forwarded from this activity's intent. The tab id,
     * survey hash and batch request extras that navigateToHome copies are not passed here.
     */
    private fun navigateToParentHome() {
        val intent = Intent(this, ParentHomeActivity::class.java)
        intent.putExtra(
            "PARAM_TAB_NAME",
            this.intent.getStringExtra("PARAM_TAB_NAME")
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickListeners() {
        // Opens the login/registration deeplink with the current prefilled value, which is ""
        // after "different user", so openLogin then sends the login type instead.
        binding.llEnterNo.setOnClickListener {
            openLogin(prefilledNumber, loginType)
        }
        binding.tvGuestLogin.setOnClickListener {
            viewModel.fetchOrgDetails(orgId)
        }
        // The flags are updated before updateViewVisibility, so hasPrefilledLogin is already
        // false. The continue button and this link hide and the entry row shows. setupInputMode
        // then clears the field and opens the hint picker again.
        binding.tvLoginAsDifferentUser.setOnClickListener {
            prefilledNumber = ""
            isDifferentUser = true
            updateViewVisibility()
            binding.tvLoginHeading.text = getString(R.string.login_or_signup)
            setupInputMode(loginType)
        }
        binding.btnContinue.setOnClickListener {
            // Same destination as the entry row, but marked "continue_with_prefilled" instead of
            // the default "level_1" user type.
            openLogin(prefilledNumber, loginType, "continue_with_prefilled")
        }
        binding.etMobile.setOnClickListener {
            // Tapping the text field runs the entry row's listener, so it opens the login deeplink
            // rather than accepting input in place.
            binding.llEnterNo.callOnClick()
        }
    }

    /**
     * Chooses which stored identifier the continue button offers. When the stored mobile has at
     * least 10 characters whose first 10 are valid, those 10 are used only if they equal
     * savedMobile(); otherwise the email is used. Example: a 12-character stored mobile whose
     * first 10 characters equal savedMobile gives those 10 characters. With no valid mobile, the
     * email is taken directly, and it may be null.
     */
    private fun setPrefilledNumber() {
        prefilledNumber = (if (hasValidPrefilledMobile()) {
            val mobile = viewModel.userDetails().mobile()?.take(10)
            if (mobile == viewModel.userDetails().savedMobile()) {
                viewModel.userDetails().mobile()?.take(10)
            } else {
                viewModel.userDetails().email()
            }
        } else
            viewModel.userDetails().email())
    }

    /**
     * A null pickedNumber becomes a single space, which goes through the same validation and toast
     * path as any other input.
     */
    private fun submit() {
        val input = pickedNumber?.trim() ?: " "
        // loginType 1 is checked as an email. Every other value is checked as a mobile number.
        if (loginType == 1) {
            if (input.isValidEmailId())
                openLogin(input, loginType)
            else
                showToast("Check entered email!")
        } else {
            if (input.isValidMobileNo())
                openLogin(input, loginType)
            else
                showToast("Check entered number!")
        }
    }

    /**
     * The extras are read only when all seven are present, as start() always writes them. If any
     * one is missing, the defaults stay: mobile mode, alternate options No and guest login No.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra("param_login_type") &&
            intent.hasExtra("param_to_show_alternate_options") &&
            intent.hasExtra("param_is_retry_via_call_enabled") &&
            intent.hasExtra("param_is_mobile_verification_required") &&
            intent.hasExtra("param_is_parent_login_available") &&
            intent.hasExtra("param_country_code") &&
            intent.hasExtra("param_guest_login_enabled")
        ) {
            loginType = intent.getIntExtra(
                "param_login_type",
                0
            )
            toShowAlternateOptions =
                intent.getIntExtra(
                    "param_to_show_alternate_options",
                    Analytics.YesNo.YES.value
                )
            intent.getIntExtra(
                "param_is_retry_via_call_enabled",
                Analytics.YesNo.YES.value
            )
            intent.getIntExtra(
                "param_is_mobile_verification_required",
                Analytics.YesNo.YES.value
            )
            intent.getIntExtra(
                "param_is_parent_login_available",
                Analytics.YesNo.YES.value
            )
            guestLoginEnabled =
                intent.getIntExtra(
                    "param_guest_login_enabled",
                    Analytics.YesNo.NO.value
                )
            intent.getStringExtra("param_country_code")
        }
        // Runs whether or not the extras were present. It starts prefilledNumber as the first 10
        // characters of the stored mobile, or null; setPrefilledNumber may replace it later.
        prefilledNumber = viewModel.userDetails().mobile()?.take(10)
    }

    /**
     * Only the first 10 characters are validated. A 12-character stored mobile passes when those
     * 10 form a valid number.
     */
    private fun hasValidPrefilledMobile(): Boolean {
        val mobile = viewModel.userDetails().mobile()
        return (mobile != null && mobile.length >= 10 && mobile.take(10).isValidMobileNo())
    }

    /**
     * True when a stored mobile or email exists and the user has not chosen "different user". It
     * drives the visibility in updateViewVisibility and the greeting setup in
     * handleIncomingIntent.
     */
    private fun hasPrefilledLogin(): Boolean {
        return if (isDifferentUser)
            false
        else
            viewModel.userDetails().mobile().isNotNullAndNotEmpty() ||
                    viewModel.userDetails().email().isNotNullAndNotEmpty()

    }


    /**
     * Registered with this activity as lifecycle owner, so updates arrive only while it is active.
     * On SUCCESS, navigateToHome still does nothing unless isLoggedIn is true. On ERROR, the
     * message passed to onError may be null. Any other status is ignored.
     */
    private fun observeLoginResult() {
        viewModel.loginResult().observe(this, Observer {
            when (it.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    navigateToHome()
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(it.error?.localizedMessage)
                }
                else -> {}
            }
        })

    }

    /**
     * Checks in a fixed order: exit request, VIEW deep links, then either home for a signed-in
     * user or setup of the sign-in screen. Every branch that leaves ends with return, so the
     * sign-in views are configured only when no deep link handled the launch.
     */
    private fun handleIncomingIntent() {

        // Set by exitIntent. Finishing here comes before any view setup.
        if (intent != null && intent.getIntExtra("PARAM_EXIT_APP", 0) == 1) {
            finish()
            return
        }
        if (intent != null && intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                // segments[0] is never read; segments[1] picks the link kind. Example: path
                // "/x/store/abc" gives [x, store, abc], so PARAM_TAB_NAME becomes SCREEN_STORE and
                // PARAM_TAB_ID becomes "abc" for navigateToHome to forward. A missing data URI
                // throws and is handled by the catch below.
                val segments = intent.data!!.pathSegments
                if (segments.size > 2) {
                    // segments[2] is stored as OPEN_BATCH_REQUEST, which navigateToHome copies
                    // onto the home intent.
                    if (segments[1] == "br") {
                        println(segments)
                        val batchRequestParam = segments[2]
                        if (!TextUtils.isEmpty(batchRequestParam))
                            intent.putExtra("OPEN_BATCH_REQUEST", batchRequestParam)
                        navigateToHome()
                        return
                    } else if (segments[1] == "store") {
                        intent.putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                        val tabId = segments[2]
                        intent.putExtra("PARAM_TAB_ID", tabId)
                        navigateToHome()
                        return
                    } else if (segments[1] == "browser") {
                        // Base64.decode throws IllegalArgumentException on malformed input, and
                        // the catch below handles it. The decoded text becomes paramOne of a
                        // UTIL_BROWSER deeplink. If it decodes to an empty string, control falls
                        // through to the chat check.
                        val decodedBytes = Base64.decode(segments[2], Base64.DEFAULT)
                        val decodedString = String(decodedBytes)
                        if (!TextUtils.isEmpty(decodedString)) {
                            val deeplinkModel = DeeplinkModel()
                            deeplinkModel.setScreen("UTIL_BROWSER")
                            deeplinkModel.setParamOne(decodedString)
                            DeeplinkRouter.handleDeeplink(this, deeplinkModel, null)
                            finish()
                            return
                        }
                    }
                    // Reached when segments[1] matched none of the branches above, or when the
                    // browser text was empty. Only segments[2] equal to "chat" is handled. A
                    // fourth segment, if present, is passed to the message composer. Users without
                    // support access are sent home instead. Any other value leaves the try and
                    // continues with the normal landing flow.
                    if (segments[2] == "chat") {
                        if (viewModel.canAccessSupport()) {
                            if (segments.size > 3) {
                                Intercom.client().displayMessageComposer(segments[3])
                                finish()
                                return
                            }
                            Intercom.client().displayMessageComposer("")
                            finish()
                            return
                        } else {
                            navigateToHome()
                            return
                        }
                    }
                } else if (segments.size > 1) {
                    // With exactly two segments, segments[1] is a short code mapped to a
                    // PARAM_TAB_NAME that navigateToHome forwards. For example, "/x/batches"
                    // selects SCREEN_BATCHES. "help" and "posters" leave only when access checks
                    // pass; otherwise they set no tab name and fall through to navigateToHome.
                    val shortCode = segments[1]
                    if (!TextUtils.isEmpty(shortCode)) {
                        when (shortCode) {
                            "home" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_HOME")
                            "batch", "batches" -> intent.putExtra(
                                "PARAM_TAB_NAME",
                                "SCREEN_BATCHES"
                            )
                            "timetable" -> intent.putExtra(
                                "PARAM_TAB_NAME",
                                "SCREEN_TIMETABLE"
                            )
                            "chat", "chats" -> intent.putExtra(
                                "PARAM_TAB_NAME",
                                "SCREEN_CHATS"
                            )
                            "report", "reports" -> intent.putExtra(
                                "PARAM_TAB_NAME",
                                "SCREEN_REPORTS"
                            )
                            "store" -> intent.putExtra(
                                "PARAM_TAB_NAME",
                                "SCREEN_STORE"
                            )
                            "help" -> {
                                if (viewModel.canAccessSupport()) {
                                    Intercom.client().displayMessenger()
                                    finish()
                                    return
                                }
                            }
                            "posters" -> {
                                if (viewModel.canAccessSupport()) {
                                    if (viewModel.canAccessMarketing()) {
                                        val deeplinkModel = DeeplinkModel()
                                        deeplinkModel.setScreen("SCREEN_MARKETING_COLLATERAL")
                                        DeeplinkRouter.handleDeeplink(this, deeplinkModel, null)
                                        finish()
                                        return
                                    }
                                }
                            }
                        }
                        // The screen setup below runs only for a signed-out user
                        navigateToHome()
                        if (viewModel.isLoggedIn()) return
                    }
                } else {
                    // Zero or one path segment carries nothing to route, so it goes straight home.
                    navigateToHome()
                    return
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                navigateToHome()
                return
            }
        }

        // Signed-in users leave for home. Otherwise the view model gets the org code from
        // resources before the sign-in views are built.
        if (viewModel.isLoggedIn()) {
            navigateToHome()
        } else {
            viewModel.setOrgCode(getString(R.string.valmera_org_code))
        }

        updateViewVisibility()
        setupClickListeners()
        // With a stored login, the button shows an email in full or only the first 10 characters
        // of anything else, and the heading greets the stored user name if there is one. Without a
        // stored login, setupInputMode configures the field and opens the hint picker.
        if (hasPrefilledLogin()) {
            setPrefilledNumber()
            if (prefilledNumber.isNotNullAndNotEmpty() && prefilledNumber!!.isValidEmailId())
                binding.btnContinue.text = "Continue with $prefilledNumber"
            else
                binding.btnContinue.text =
                    "Continue with ${prefilledNumber?.take(10)}"

            viewModel.userDetails().userName()?.let {
                binding.tvLoginHeading.text =
                    getString(R.string.hello_user, it)
            }
            binding.tvEnterNumberEmail.text =
                getString(R.string.glad_to_have_you_back_login_to_continue)
        } else setupInputMode(loginType)
    }

    /**
     * Shows the three intro pages with a custom page transformer.
     */
    private fun setupViewPager() {
        pagerAdapter = LoginPagerAdapter(this)
        binding.viewPager2.adapter = pagerAdapter
        binding.viewPager2.setPageTransformer(PageTransformer())

        // ViewPager2 holds its pages in an inner RecyclerView as its first child. The safe cast
        // means over-scroll is switched off only if that child really is a RecyclerView.
        val recyclerView = binding.viewPager2.getChildAt(0) as? RecyclerView
        recyclerView?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        // The empty configure lambda links the tabs to the pages without giving them any text.
        TabLayoutMediator(binding.tabLayout, binding.viewPager2) { _, _ -> }
            .attach()

        startTabPolling()
    }

    /**
     * The continue button and the different-user link show exactly when hasPrefilledLogin is true,
     * and the entry row shows otherwise. Example: guest login enabled and no stored mobile or
     * email makes showGuestLogin true, the guest link visible and therefore the container visible.
     */
    private fun updateViewVisibility() {
        binding.btnContinue.visibility = (hasPrefilledLogin()).toVisibleIf()
        binding.llEnterNo.visibility = (!hasPrefilledLogin()).toVisibleIf()
        binding.tvLoginAsDifferentUser.visibility = (hasPrefilledLogin()).toVisibleIf()

        // With guest login disabled and a non-empty prefilledNumber, neither branch runs and
        // showGuestLogin keeps its previous value, false at first.
        if (guestLoginEnabled.toBoolean()) showGuestLogin = !(hasPrefilledLogin())
        else if (prefilledNumber.isNullOrEmpty()) {
            binding.clGuestLogin.visibility = View.GONE
            showGuestLogin = false
        }
        binding.tvGuestLogin.visibility = (showGuestLogin).toVisibleIf()
        // Shows the container again whenever either link inside it is visible, even if an earlier
        // step had hidden it.
        if (binding.tvGuestLogin.isVisible || binding.tvLoginAsDifferentUser.isVisible) binding.clGuestLogin.visibility = View.VISIBLE
    }

    // Moves the intro pager on every three seconds
    private fun startTabPolling() {
        // An interrupt during sleep throws InterruptedException, which ends the loop. An interrupt
        // between sleeps is caught by the isInterrupted check.
        tabPollingThread = object : Thread() {
            override fun run() {
                try {
                    while (!isInterrupted) {
                        sleep(3000)
                        runOnUiThread { advanceTab() }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }
        tabPollingThread?.start()
    }

    override fun onDestroy() {
        // Interrupted before super.onDestroy so the loop stops posting page changes once the
        // activity is being destroyed.
        tabPollingThread?.interrupt()
        super.onDestroy()
    }

    /**
     * Wraps back to the start: with 3 pages the order is 0, 1, 2, 0.
     */
    private fun advanceTab() {
        val currentTab = binding.viewPager2.currentItem
        if (currentTab < pagerAdapter?.itemCount?.minus(1)!!) {
            binding.viewPager2.setCurrentItem(binding.viewPager2.currentItem + 1, true)
        } else binding.viewPager2.setCurrentItem(0, true)
    }

    /**
     * Started from navigateToHome every time a signed-in user is routed onward.
     */
    private fun startSubscriberService() {

        val subscriberUpdateService = Intent(this, SubscriberUpdateService::class.java)
        subscriberUpdateService.putExtra(
            "PARAM_TYPE",
            4
        )
        startService(subscriberUpdateService)
    }

    /**
     * Does nothing unless the user is signed in. It refreshes the router's token from the stored
     * details, and any exception there is only printed so navigation goes on. It then starts the
     * subscriber service and picks the destination: students, parents, or everyone else.
     */
    private fun navigateToHome() {
        if (!viewModel.isLoggedIn())
            return
        try {
            viewModel.userDetails().token()?.let { DeeplinkRouter.updateToken(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startSubscriberService()

        // Students go to the student home, and parents are handed to navigateToParentHome, which
        // returns before the extras below are copied.
        val intent: Intent
        if (viewModel.isStudent()) {
            intent = Intent(this, StudentHomeActivity::class.java)
        } else if (viewModel.isParent()) {
            navigateToParentHome()
            return
        } else
            intent = Intent(this, HomeActivity::class.java)

        if (this.intent.hasExtra("PARAM_TAB_ID")) {
            intent.putExtra(
                "PARAM_TAB_ID",
                this.intent.getStringExtra("PARAM_TAB_ID")
            )
        }
        // Always put, even when this activity's intent has no tab name, in which case the value is
        // null.
        intent.putExtra(
            "PARAM_TAB_NAME",
            this.intent.getStringExtra("PARAM_TAB_NAME")
        )

        if (this.intent.hasExtra("PARAM_SURVEY_HASH")) {
            intent.putExtra(
                "PARAM_SURVEY_HASH",
                this.intent.getStringExtra("PARAM_SURVEY_HASH")
            )
        }

        if (this.intent.hasExtra("OPEN_BATCH_REQUEST")) {
            intent.putExtra(
                "OPEN_BATCH_REQUEST",
                this.intent.getStringExtra("OPEN_BATCH_REQUEST")
            )
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Mobile mode shows the country-code prefix and divider, limits input to 10 characters and
     * accepts digits only. Email mode hides them and allows 50 characters of email text. Both
     * modes clear the field.
     */
    private fun setupInputMode(loginType: Int) {
        binding.tvCcInitial.visibility = (loginType == 0).toVisibleIf()
        binding.divider.visibility = (loginType == 0).toVisibleIf()


        if (loginType == 0) {
            binding.etMobile.setText("")
            binding.etMobile.filters = arrayOf(
                InputFilter.LengthFilter(10)
            )
            binding.etMobile.inputType = InputType.TYPE_CLASS_PHONE
            binding.etMobile.keyListener = DigitsKeyListener.getInstance("0123456789")
            binding.etMobile.hint = getString(R.string.label_mobile_number_hint)
            setupHint(loginType)
        } else {

            setupHint(loginType)
            binding.etMobile.setText("")
            binding.etMobile.filters = arrayOf(
                InputFilter.LengthFilter(50)
            )
            binding.etMobile.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.etMobile.hint = getString(R.string.email_id_hint)
        }

        // Uses the field rather than the parameter, but every call in this class passes the field
        // itself, so the two match.
        requestHint(this.loginType)
    }

    /**
     * When alternate options are allowed, the mobile prompt gets a link to switch to email and the
     * email prompt a link to switch to mobile. Otherwise the prompt is plain text.
     */
    private fun setupHint(loginType: Int) {
        val spannableString:SpannableString?
        if (loginType == 0) {

            if (!toShowAlternateOptions.isNo()) {
                spannableString = SpannableString(getString(R.string.please_enter_your_mobile_number))
                spanToEmail(spannableString)
            } else {
                spannableString = null
                binding.tvEnterNumberEmail.text = getString(R.string.enter_your_mobile_number)
            }
        }
        else {

            if (!toShowAlternateOptions.isNo()){
                spannableString = SpannableString(getString(R.string.please_enter_your_email_address))
                spanToMobile(spannableString)
            } else {
                spannableString = null
                binding.tvEnterNumberEmail.text = getString(R.string.enter_your_email_address)

            }
        }
        spannableString?.let { binding.tvEnterNumberEmail.text = it  }
        // ClickableSpan taps register only with LinkMovementMethod. The transparent highlight
        // stops a coloured background from being drawn behind the link on tap.
        binding.tvEnterNumberEmail.movementMethod = LinkMovementMethod.getInstance()
        binding.tvEnterNumberEmail.highlightColor = Color.TRANSPARENT

    }

    /**
     * Mobile mode and email mode configure the hint request differently, and email mode also
     * limits the account types.
     */
    private fun requestHint(loginType: Int) {

        val hintRequestBuilder = HintRequest.Builder()
        val pickerConfigBuilder = CredentialPickerConfig.Builder()
        pickerConfigBuilder.a(true)
        hintRequestBuilder.setHintPickerConfig(pickerConfigBuilder.build())

        if (loginType == 0) {
            hintRequestBuilder.b(true)
        } else {
            hintRequestBuilder.a(true)
            hintRequestBuilder.setAccountTypes("https://accounts.google.com")
        }

        val request = hintRequestBuilder.build()

        // Uses the client built in onCreate, so this must run after it.
        val intent = Auth.CredentialsApi.getHintPickerIntent(credentialsClient, request)

        try {
            // Request code 200 is the one onActivityResult checks. If sending fails, the error is
            // only printed and the user can still type by hand.
            startIntentSenderForResult(intent.intentSender, 200, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }

    }

    /**
     * The prompt string must be at least 35 characters long, or setSpan throws. A click restores
     * the mobile field settings, flips loginType from 1 to 0 and calls setupInputMode, which
     * applies those settings again and reopens the hint picker. The link is drawn underlined in
     * colorAccent.
     */
    private fun spanToMobile(spannableString: SpannableString): SpannableString {

        // The link covers the text from index 35 onwards
        spannableString.setSpan(object : ClickableSpan() {

            override fun onClick(textView: View) {
                binding.tvCcInitial.visibility = View.VISIBLE
                findViewById<View>(R.id.divider)!!.visibility = View.VISIBLE
                binding.etMobile.setText("")
                binding.etMobile.filters = arrayOf(
                    InputFilter.LengthFilter(10)
                )
                binding.etMobile.inputType = InputType.TYPE_CLASS_PHONE
                binding.etMobile.keyListener = DigitsKeyListener.getInstance("0123456789")
                binding.etMobile.hint = getString(R.string.label_mobile_number_hint)
                loginType = 1 - loginType
                setupInputMode(loginType)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorAccent)
            }

        }, 35, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString

    }

    /**
     * The mirror of spanToMobile. A click hides the prefix and divider, switches the field to
     * email text of up to 50 characters and flips loginType from 0 to 1 before setupInputMode
     * reapplies the mode.
     */
    private fun spanToEmail(spannableString: SpannableString): SpannableString {

        // The link covers the text from index 35 onwards
        spannableString.setSpan(object : ClickableSpan() {

            override fun onClick(textView: View) {
                binding.tvCcInitial.visibility = View.GONE
                binding.divider.visibility = View.GONE
                binding.etMobile.setText("")
                binding.etMobile.filters = arrayOf(
                    InputFilter.LengthFilter(50)
                )
                binding.etMobile.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                binding.etMobile.hint = getString(R.string.label_email_id_hint)
                loginType = 1 - loginType
                setupInputMode(loginType)

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorAccent)
            }

        }, 35, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * Always three pages, each a LoginTabFragment built from its position. advanceTab's
     * wrap-around depends on this count.
     */
    inner class LoginPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

        override fun getItemCount(): Int {
            return 3
        }

        override fun createFragment(position: Int): LoginTabFragment {
            return LoginTabFragment.newInstance(position)
        }
    }

    /**
     * Writes every extra that readIntentExtras requires, so its all-present check passes.
     * param_otp_mandate is also written but is not part of that check.
     */
    fun start(
        context: Context,
        loginType: Int,
        alternateOptionsAvailable: Int,
        retryViaCallEnabled: Int,
        isMobileVerificationRequired: Int,
        isParentLoginFeatureAvailable: Int,
        countryCode: String?,
        otpMandate: Int,
        guestLoginEnabled: Int
    ) {

        val intent = Intent(context, LoginLandingActivity::class.java)
        intent.putExtra("param_login_type", loginType)
        intent.putExtra("param_to_show_alternate_options", alternateOptionsAvailable)
        intent.putExtra("param_is_retry_via_call_enabled", retryViaCallEnabled)
        intent.putExtra(
            "param_is_mobile_verification_required",
            isMobileVerificationRequired
        )
        intent.putExtra("param_is_parent_login_available", isParentLoginFeatureAvailable)
        intent.putExtra("param_otp_mandate", otpMandate)
        intent.putExtra("param_guest_login_enabled", guestLoginEnabled)
        // A null or empty country code falls back to "IN".
        if (countryCode.isNotNullAndNotEmpty())
            intent.putExtra("param_country_code", countryCode)
        else intent.putExtra("param_country_code", "IN")
        context.startActivity(intent)
    }
    /**
     * Opens the login/registration screen through DeeplinkRouter. paramOne carries the user type:
     * "level_1" by default, or "continue_with_prefilled" from the continue button.
     */
    private fun openLogin(mobileOrEmail: String?, loginType: Int?, userType: String? = "level_1") {
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION")
        deeplinkModel.setParamOne(userType)
        // With no mobile or email, paramTwo carries the login type as text. Example: the entry row
        // after "different user" in mobile mode sends "0".
        if (mobileOrEmail.isNotNullAndNotEmpty()) {
            deeplinkModel.setParamTwo(mobileOrEmail)
        } else {
            deeplinkModel.setParamTwo(loginType.toString())  // 0 - Mobile 1- Email
        }
        DeeplinkRouter.openDeeplink(this, deeplinkModel)    }
}
