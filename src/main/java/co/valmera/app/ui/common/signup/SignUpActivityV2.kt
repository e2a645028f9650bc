/*
 * Completes sign-up for a user who has already been identified by mobile number or email. onCreate
 * reads that identity, an OTP token, a session id and screen flags from the launching intent, and
 * leaves at once if any required extra is missing. The form then asks for a name plus whichever
 * contact detail is still missing, and the Next listener validates it. On success it either sends
 * the data through SignUpViewModel or first opens LoginBottomSheetActivity for OTP verification,
 * whose result re-enters via onActivityResult and submits. The observer on the view model's
 * sign-up state routes to OTP, to home, or back to an idle button.
 */
package co.valmera.app.ui.common.signup

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.gca.R
import co.valmera.app.utils.Analytics
import co.valmera.gca.databinding.ActivitySignupV2Binding
import co.valmera.app.data.analytics.AnalyticsTracker
import app.analytics.facebook.FacebookEventLogger
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.extensions.enableErrorAlienation
import co.valmera.app.ui.common.extensions.isUnset
import co.valmera.app.ui.common.extensions.isYes
import co.valmera.app.ui.common.extensions.setBackgroundAndEnablednessOfView
import co.valmera.app.ui.common.signup.SIGNUPRESPONSE
import co.valmera.app.ui.common.signup.SignUpViewModel
import co.valmera.app.ui.common.signup.country.CountryPickerDialog
import java.util.ArrayList
import java.util.Locale

class SignUpActivityV2 : BaseActivity(), CountryPickerDialog.CountrySelectListener {

    /**
     * Set at the end of setupViews from findCountryByCode and replaced by onCountrySelected;
     * submitSignUp reads its countryISO as the dialling prefix and the Next listener reads its
     * courtryCode for validation.
     */
    private var selectedCountry: CountryResponse? = null
    /**
     * True for mobile logins until a country is picked; while true, an Indian number is submitted
     * directly from the Next listener without the OTP step.
     */
    private var isCountryCodeUnset = false
    private var isEmailRequired = false
    /**
     * Only shows the parent switch when the user's type is also unset; submitSignUp reads the
     * switch under that same condition.
     */
    private var isParentLoginAvailable = false

    private lateinit var binding: ActivitySignupV2Binding
    private lateinit var viewModel: SignUpViewModel
    /**
     * Holds the list after buildCountryListWithHeaders has inserted letter headers; it stays null
     * when the intent carried no country extra.
     */
    private var countryList: ArrayList<CountryResponse>? = null
    /**
     * With 0, mobileOrEmail holds the mobile and the form may ask for an email; with 1, it holds
     * the email and the form asks for a mobile.
     */
    private var loginType = 0               // 0 = mobile number, 1 = email
    private var mobileOrEmail: String? = null
    private var sessionId: Long = 0
    private var isOtpVerified = false
    private var userDetails: UserBaseModel? = null
    private var otpToken: String = ""
    /**
     * Code matched case-insensitively against courtryCode in findCountryByCode; submitSignUp
     * declares a local of the same name that holds a dialling prefix instead.
     */
    private var countryCode: String = "IN"
    /**
     * This default is overwritten in onCreate, which falls back to YES when the extra is absent.
     */
    private var mobileVerificationRequired: Int = Analytics.YesNo.NO.value
    /**
     * Decides in onBackPressed whether back restarts the app from splash or returns a result to
     * the caller.
     */
    private var startedByGuest: Int = Analytics.YesNo.NO.value

    companion object {
        /**
         * Request code that pairs the OTP bottom sheet launch in openOtpVerification with its
         * handling in onActivityResult.
         */
        const val REQUEST_CODE_LOGIN = 1354
        const val PARAM_MOBILE_NUM_OR_EMAIL = "param_mobile_number_or_email"
        const val PARAM_DETAILS = "param_details"
        const val PARAM_OTP_TOKEN = "param_otp_token"
        const val PARAM_COUNTRY_CODE = "param_country_code"
        const val PARAM_SESSION_ID = "param_session_id"
        const val PARAM_LOGIN_TYPE = "param_login_type"
        const val PARAM_IS_MOBILE_VERIFICATION_REQUIRED = "param_is_mobile_verification_required"
        const val PARAM_IS_RETRY_VIA_CALL_ENABLED = "param_is_retry_via_call_enabled"
        const val PARAM_COUNTRY = "param_country"
        const val PARAM_STARTEDBY_GUEST = "param_startedby_guest"
        const val PARAM_IS_EMAIL_REQUIRED = "param_is_email_required"
        const val PARAM_PARENT_LOGIN_AVAILABLE = "param_parent_login_available"
        const val PARAM_EMAIL_NUM = "param_email_num"
        const val PARAM_DEEPLINK_MODEL = "DEEPLINK_MODEL"
    }

    /**
     * Only an OK result from the OTP sheet counts; the token and session from verification replace
     * the ones from the intent, with "" and 0 when absent, and the form is submitted again as it
     * stands on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            otpToken = data?.getStringExtra(PARAM_OTP_TOKEN) ?: ""
            sessionId = data?.getLongExtra(PARAM_SESSION_ID, 0) ?: 0
            submitSignUp()
        }
    }

    /**
     * A guest flow clears the task and restarts at the splash screen; otherwise the caller gets
     * RESULT_OK with the identity under PARAM_EMAIL_NUM.
     */
    override fun onBackPressed() {
        if (startedByGuest.isYes()) {
            val intent = Intent(this, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra(PARAM_EMAIL_NUM, mobileOrEmail)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated before the extras check, so the activity has content even when it
        // finishes straight away.
        binding = ActivitySignupV2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        intent?.let {
            // All five extras are required, and a session id of 0 counts as missing; returning
            // here skips view model and view setup entirely.
            if (it.getStringExtra(PARAM_MOBILE_NUM_OR_EMAIL) == null || it.getParcelableExtra<UserBaseModel>(PARAM_DETAILS) == null || it.getStringExtra(PARAM_OTP_TOKEN) == null || it.getStringExtra(PARAM_COUNTRY_CODE) == null || it.getLongExtra(PARAM_SESSION_ID, 0) == 0L) {
                finish()
                return
            }

            mobileOrEmail = it.getStringExtra(PARAM_MOBILE_NUM_OR_EMAIL)
            loginType = it.getIntExtra(PARAM_LOGIN_TYPE, 0)
            // A mobile login starts with the country unset, which lets the Next listener skip OTP
            // until the user picks a country.
            if (loginType == 0) {
                isCountryCodeUnset = true
            }
            userDetails = it.getParcelableExtra(PARAM_DETAILS)
            sessionId = it.getLongExtra(PARAM_SESSION_ID, 0)
            otpToken = it.getStringExtra(PARAM_OTP_TOKEN) ?: ""
            countryCode = it.getStringExtra(PARAM_COUNTRY_CODE) ?: "IN"
            // Absent means YES here, unlike the field's NO initial value.
            mobileVerificationRequired = it.getIntExtra(PARAM_IS_MOBILE_VERIFICATION_REQUIRED, Analytics.YesNo.YES.value)
            it.getIntExtra(PARAM_IS_RETRY_VIA_CALL_ENABLED, Analytics.YesNo.YES.value)

            if (it.getParcelableArrayListExtra<CountryResponse>(PARAM_COUNTRY) != null) {
                countryList = buildCountryListWithHeaders(it.getParcelableArrayListExtra(PARAM_COUNTRY))
            }
            startedByGuest = it.getIntExtra(PARAM_STARTEDBY_GUEST, Analytics.YesNo.NO.value)
            isEmailRequired = it.getIntExtra(PARAM_IS_EMAIL_REQUIRED, Analytics.YesNo.NO.value) == Analytics.YesNo.YES.value
            isParentLoginAvailable = it.getIntExtra(PARAM_PARENT_LOGIN_AVAILABLE, Analytics.YesNo.NO.value) == Analytics.YesNo.YES.value
        }

        // Injection and the view model must be ready before setupViews wires the Next listener,
        // which calls viewModel.isValidEmail.
        setupViewModel()
        setupViews()
    }

    /**
     * Picks the destination in priority order: student home, then login landing when the view
     * model asks for it, then tutor home. The new task replaces the whole back stack.
     */
    private fun navigateToHome() {
        val intent = if (viewModel.isStudent()) {
            Intent(this, StudentHomeActivity::class.java)
        } else if (viewModel.shouldOpenLoginLanding()) {
            Intent(this, LoginLandingActivity::class.java)
        } else
            Intent(this, HomeActivity::class.java)
        // The registration event goes to Facebook only for students; the user id is sent for
        // everyone.
        if (viewModel.isStudent()) FacebookEventLogger.logEvent(
            this,
            "new_user_registered", null
        )
        AnalyticsTracker.sendUserIdData(this)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Inserts an uppercase single-letter header entry, marked isHeader, before the first country
     * and wherever the first letter changes from the previous entry, ignoring case. For example,
     * Albania, Algeria, Bahamas becomes A, Albania, Algeria, B, Bahamas. Only neighbours are
     * compared, so an unsorted input repeats headers. Null input gives an empty list, and every
     * countryname must be non-empty because its first character is read with !!.
     */
    private fun buildCountryListWithHeaders(countryResponseList: ArrayList<CountryResponse>?): ArrayList<CountryResponse> {
        val finalCountryList = ArrayList<CountryResponse>()
        countryResponseList?.forEachIndexed { index, countryResponse ->
            if (index == 0) {
                val countryHeader = CountryResponse()
                countryHeader.countryname = countryResponse.countryname!![0].toString()
                    .uppercase(Locale.getDefault())
                countryHeader.isHeader = true
                finalCountryList.add(countryHeader)
                finalCountryList.add(countryResponse)
            } else {
                val prevCountry = countryResponseList[index - 1]
                if (countryResponse.countryname!![0].toString()
                        .lowercase(Locale.getDefault()) != prevCountry.countryname!![0].toString()
                        .lowercase(Locale.getDefault())
                ) {
                    val countryHeader = CountryResponse()
                    countryHeader.countryname = countryResponse.countryname!![0].toString()
                        .uppercase(Locale.getDefault())
                    countryHeader.isHeader = true
                    finalCountryList.add(countryHeader)
                    finalCountryList.add(countryResponse)
                } else
                    finalCountryList.add(countryResponse)
            }
        }
        return finalCountryList
    }

    /**
     * With no list it returns a built-in India entry whose countryISO holds the dialling prefix
     * "+91". Otherwise it returns the first entry whose courtryCode matches countryCode in any
     * case, or null. A null result disables the country picker and makes submitSignUp fall back to
     * "91".
     */
    private fun findCountryByCode(): CountryResponse? {
        if (countryList.isNullOrEmpty()) {
            // default to India when no country list was passed
            return CountryResponse().apply {
                countryname = "India"
                countryFlag = "🇮🇳"
                countryISO = "+91"
                courtryCode = "IN"
            }
        }

        countryList?.forEach {
            if (it.courtryCode?.lowercase(Locale.getDefault()) == countryCode.lowercase(Locale.getDefault()))
                return it
        }
        return null
    }

    /**
     * Despite its name, the flag is true when a required field is still blank, so the button is
     * enabled by its negation. For example, with loginType 1, a filled name and a blank mobile,
     * the flag is true and the button stays disabled. The email only counts for loginType 0 when
     * it is required.
     */
    private fun updateNextButton() {
        val isMandatoryFieldsFilled = binding.etName.text.isNullOrBlank() ||
                (loginType == 0 && isEmailRequired && binding.etEmail.text.isNullOrBlank()) ||
                (loginType == 1 && binding.etMobileNo.text.isNullOrBlank())
        binding.btnNext.setBackgroundAndEnablednessOfView(!isMandatoryFieldsFilled)
    }

    private fun submitSignUp() {
        // Trimming with it <= ' ' strips spaces and control characters from both ends.
        val updatedUserName = binding.etName.text.toString().trim { it <= ' ' }

        // Whichever contact came from the intent is used as is, and the other one comes from the
        // form. A mobile login without a required email sends a null email.
        val mobile = if (loginType == 0) {
            mobileOrEmail!!
        } else {
            binding.etMobileNo.text.toString().trim { it <= ' ' }
        }

        val email = if (loginType == 0) {
            if (isEmailRequired) binding.etEmail.text.toString().trim { it <= ' ' } else null
        } else mobileOrEmail!!

        // The prefix is reduced to digits by stripping "+", spaces and commas, so "+91" becomes
        // "91" and "+1 264" becomes "1264".
        val countryCode = if (selectedCountry != null && !TextUtils.isEmpty(selectedCountry!!.countryISO)) {
            selectedCountry!!.countryISO!!.trim { it <= ' ' }.replace("+", "").replace(" ", "").replace(",", "")
        } else "91"

        // The parent switch only decides the type when the user has none; a null type is sent as
        // 1.
        val type = if (userDetails?.type.isUnset()) {
            if (binding.scSignUpAsParent.isChecked)
                Analytics.UserType.PARENT.value
            else
                Analytics.UserType.STUDENT.value
        } else
            userDetails?.type

        viewModel.signUp(
            type ?: 1,
            updatedUserName,
            countryCode,
            mobile,
            email,
            otpToken,
            sessionId
        )
    }

    /**
     * The window background is made transparent so that only the custom layout's own shape shows.
     * The button hands the dialog to DismissDialogListener.
     */
    private fun showParentLoginInfoDialog() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_parent_login_info, null)
        builder.setView(view)
        builder.setCancelable(true)

        val parentInfoDialog = builder.create()
        parentInfoDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.findViewById<AppCompatButton>(R.id.btnUnderStood)
            ?.setOnClickListener(DismissDialogListener(parentInfoDialog))

        parentInfoDialog.show()
    }

    /**
     * The deeplink asks the login bottom sheet for verification only. It passes the contact typed
     * on this screen: the mobile field for loginType 1, the email field for a mobile login that
     * needs an email, otherwise "". The result returns through onActivityResult.
     */
    private fun openOtpVerification()
    {
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION")
        deeplinkModel.setParamOne("verification_only")
        deeplinkModel.setParamTwo(
            when {
            loginType == 1 -> binding.etMobileNo.text?.toString()
            loginType == 0 && isEmailRequired -> binding.etEmail.text?.toString()
            else -> ""
            }
        )

        val intent = Intent(this, LoginBottomSheetActivity::class.java).apply {
            putExtra(PARAM_DEEPLINK_MODEL, deeplinkModel)
        }
        startActivityForResult(intent, REQUEST_CODE_LOGIN)

    }

    /**
     * Known values are locked by removing focus and setting TYPE_NULL, so they cannot be edited.
     * This runs after the text watchers are attached, so the prefilled text passes through them.
     */
    private fun prefillFields() {
        userDetails?.let { user ->
            // Prefill Name
            if (!TextUtils.isEmpty(user.name)) {
                binding.etName.setText(user.name)
                binding.nameContainer.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                binding.etName.isFocusable = false
                binding.etName.inputType = InputType.TYPE_NULL
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
                binding.etName.setOnClickListener(NameClickListener(binding, this))
            } else {
                binding.etName.isEnabled = true
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.black))
            }

            // Prefill Mobile
            if (loginType == 1 && !TextUtils.isEmpty(user.mobile)) {
                val rawMobile = user.mobile
                val processedMobile = if (rawMobile != null) {
                    when {
                        // Only numbers longer than 10 characters lose a single prefix, checked in
                        // order "+91", "91", "0". So "+91" followed by ten digits (13 characters)
                        // keeps the last ten, while a 10-digit number is left unchanged.
                        rawMobile.length > 10 -> {
                            when {
                                rawMobile.startsWith("+91") -> rawMobile.substring(3)
                                rawMobile.startsWith("91") -> rawMobile.substring(2)
                                rawMobile.startsWith("0") -> rawMobile.substring(1)
                                else -> rawMobile
                            }
                        }
                        else -> rawMobile
                    }
                } else {
                    rawMobile
                }

                binding.etMobileNo.setText(processedMobile)
                binding.etMobileNo.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                binding.etMobileNo.isFocusable = false
                binding.etMobileNo.inputType = InputType.TYPE_NULL
            }

            // Prefill Email
            if (loginType == 0 && !TextUtils.isEmpty(user.email)) {
                binding.etEmail.setText(user.email)
                binding.etEmail.isFocusable = false
                binding.etEmail.inputType = InputType.TYPE_NULL
                binding.etEmail.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
            }
        }
    }

    override fun getActivityComponent(): ActivityComponent {
        return activityComponent
    }

    /**
     * Injection must come first so that viewModelFactory is set. The provider ties the view model
     * to this activity.
     */
    private fun setupViewModel() {
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(SignUpViewModel::class.java)
        viewModel.getSignUpState().observe(this, Observer {
            when (it.status) {
                ResourceStatus.LOADING -> binding.btnNext.setLoadingState(true, getString(R.string.setting_up_profile))

                ResourceStatus.SUCCESS -> {
                    binding.btnNext.setLoadingState(
                        false,
                        getString(R.string.let_s_get_started)
                    )
                    // The data decides the route: OPEN_OTP starts verification and OPEN_HOME
                    // leaves for home; any other value only resets the button.
                    if (it.data == SIGNUPRESPONSE.OPEN_OTP) {
                        openOtpVerification()
                    }
                    if (it.data == SIGNUPRESPONSE.OPEN_HOME) {
                        navigateToHome()
                    }
                }

                // An error only restores the button label and does not show a message here.
                ResourceStatus.ERROR -> {
                    binding.btnNext.setLoadingState(
                        false,
                        getString(R.string.let_s_get_started)
                    )

                }

                else -> {}
            }
        })
    }

    private fun setupViews() {
        binding.ivBack.setOnClickListener { onBackPressed() }

        // The condition matches the one in submitSignUp, so the switch is only visible when its
        // value will actually be used.
        binding.parentGroup.visibility =
            if (isParentLoginAvailable && userDetails?.type.isUnset()) View.VISIBLE else View.GONE

        if (loginType == 0) {
            binding.clMobileNO.visibility = View.GONE
            if (isEmailRequired) {
                binding.tvTitle.text = getString(R.string.almost_done)
                binding.tvSubTitle.text = getString(R.string.enter_name_and_email_address)
                binding.llEmail.visibility = View.VISIBLE
            } else {
                binding.tvTitle.text = getString(R.string.may_we_know_your_name)
                binding.tvSubTitle.text = getString(R.string.please_enter_your_name)
                binding.llEmail.visibility = View.GONE
            }
        } else if (loginType == 1) {
            binding.tvTitle.text = getString(R.string.almost_done)
            binding.tvSubTitle.text = getString(R.string.enter_name_and_mobile_number)
            binding.llEmail.visibility = View.GONE
        }

        // A mobile login always shows "+91-" in front of the number, whatever country is selected.
        val loginValue = "<font color='#000000'>" + (if (loginType == 0) "+91-$mobileOrEmail" else mobileOrEmail) + "</font>"
        // API 24 and later take the flags overload, where 0 means legacy mode; older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            binding.tvLoggingMessage.text = Html.fromHtml(getString(R.string.you_are_logging_in_using, loginValue), 0)
        } else {
            binding.tvLoggingMessage.text = Html.fromHtml(getString(R.string.you_are_logging_in_using, loginValue))
        }

        binding.scSignUpAsParent.setOnCheckedChangeListener(ParentSwitchCheckedListener(binding))
        binding.ivParentInfo.setOnClickListener { showParentLoginInfoDialog() }
        binding.btnNext.setOnClickListener(NextButtonClickListener(binding, this))
        // Next starts disabled until the form is filled.
        binding.btnNext.setBackgroundAndEnablednessOfView(false)

        binding.tvCountryCode.setOnClickListener {
            // The picker opens only when a current country exists, and a missing list is passed as
            // an empty one.
            val currentCountry = selectedCountry ?: return@setOnClickListener
            val countryPickerDialog = CountryPickerDialog(this, currentCountry, countryList ?: ArrayList(), this)
            countryPickerDialog.initViews()
            countryPickerDialog.show()
        }

        binding.etName.addTextChangedListener(NameTextWatcher(binding, this))
        binding.etEmail.addTextChangedListener(EmailTextWatcher(binding, this))
        binding.etMobileNo.addTextChangedListener(MobileTextWatcher(binding, this))

        // The country is resolved before prefilling, and both run after the listeners are in
        // place.
        selectedCountry = findCountryByCode()
        prefillFields()
    }

    /**
     * Checks run in a fixed order, and each failure shows its error view and stops. The order is:
     * name, then email (present and valid) for a mobile login that needs one, or mobile (present)
     * for an email login, then the country rules. For India, a mobile login with the country
     * untouched submits directly; otherwise, if verification is required, the OTP sheet opens
     * first.
     */
    class NextButtonClickListener(private val binding: ActivitySignupV2Binding, private val activity: SignUpActivityV2) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Validate name
            if (TextUtils.isEmpty(binding.etName.text.toString())) {
                binding.tvErrorName.text = activity.getString(R.string.fill_this_too)
                binding.tvErrorName.visibility = View.VISIBLE
                binding.tvErrorName.enableErrorAlienation()
                return
            }
            // Validate email or mobile based on loginType
            if (activity.loginType == 0 && activity.isEmailRequired) {
                // Email is required alongside the mobile number
                if (TextUtils.isEmpty(binding.etEmail.text.toString())) {
                    binding.tvErrorEmail.text = activity.getString(R.string.enter_valid_email)
                    binding.tvErrorEmail.visibility = View.VISIBLE
                    binding.tvErrorEmail.enableErrorAlienation()
                    return
                }
                // Additional email validation
                val email = binding.etEmail.text.toString().trim { it <= ' ' }
                if (!activity.viewModel.isValidEmail(email)) {
                    binding.tvErrorEmail.text = activity.getString(R.string.enter_valid_email)
                    binding.tvErrorEmail.visibility = View.VISIBLE
                    binding.tvErrorEmail.enableErrorAlienation()
                    return
                }
            } else if (activity.loginType == 1) {
                // Mobile number is required alongside the email
                if (TextUtils.isEmpty(binding.etMobileNo.text.toString())) {
                    binding.tvErrorPhone.text = activity.getString(R.string.enter_valid_mobile)
                    binding.tvErrorPhone.visibility = View.VISIBLE
                    binding.tvErrorPhone.enableErrorAlienation()
                    return
                }
            }

            // A blank or null code defaults to "IN", so an unresolved country is validated as
            // Indian.
            val countryCode = if (activity.selectedCountry?.courtryCode.isNullOrBlank()) {
                "IN"
            } else {
                activity.selectedCountry?.courtryCode!!
            }

            // Country specific validations
            if (countryCode.equals("IN", ignoreCase = true)) {
                // Indian specific mobile validation
                val mobileNumber = if (activity.loginType == 0) {
                    activity.mobileOrEmail?.trim { it <= ' ' }
                } else {
                    binding.etMobileNo.text.toString().trim { it <= ' ' }
                }

                // Length is checked after trimming only the ends, so "98765 43210" is 11
                // characters and fails. Other countries skip this check entirely.
                if (mobileNumber.isNullOrBlank() || mobileNumber.length != 10) {
                    binding.tvErrorPhone.text = activity.getString(R.string.enter_valid_mobile)
                    binding.tvErrorPhone.visibility = View.VISIBLE
                    binding.tvErrorPhone.enableErrorAlienation()
                    return
                }

                // Handle country code unset case
                if (activity.isCountryCodeUnset) {
                    activity.submitSignUp()
                    return
                }

                // Mobile verification required case
                if (activity.mobileVerificationRequired == Analytics.YesNo.YES.value) {
                    activity.openOtpVerification()
                    return
                }

                // All validations passed for Indian number
                activity.submitSignUp()
            } else {
                // Other countries
                activity.submitSignUp()
            }
        }
    }

    /**
     * Picking a country, even India again, clears the unset flag, so the next Indian Next click
     * goes through the verification check. The mobile field is cleared because the number must be
     * re-entered for the new prefix.
     */
    override fun onCountrySelected(countryResponse: CountryResponse) {
        isCountryCodeUnset = false
        binding.etMobileNo.setText("")
        selectedCountry = countryResponse
        binding.tvCountryCode.text = countryResponse.countryISO
    }
}
