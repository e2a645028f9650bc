/*
 * Drives a one-time-code screen: it asks the view model to send a code to a phone number or e-mail
 * address, runs a one-second countdown before offering a resend, and passes the typed or
 * SMS-filled code to the host activity. Input arrives either from fragment arguments read in
 * onCreateView or through receivedCredentials. Both paths end in setUp, which clears the field and
 * requests a code. The observer in observeOtpState stores the session id on success and restarts
 * the countdown, and verifyOtp later sends that id with the code. Both listener interfaces come
 * from the attaching activity, and navigateNext chooses a host callback based on verifyAsLogin.
 */
package co.valmera.app.ui.common.loginV2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.SmsMessage
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.gca.R
import com.google.android.gms.auth.api.phone.SmsRetriever
import co.valmera.app.utils.constants.YesNo
import co.valmera.gca.databinding.FragmentOtpBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.login.LoginPresenter
import co.valmera.app.ui.shared.login.LoginViewModel2
import co.valmera.app.ui.shared.utils.animateError
import co.valmera.app.ui.shared.utils.isEmail
import co.valmera.app.ui.shared.utils.isPhoneNumber
import co.valmera.app.ui.shared.utils.setActive
import co.valmera.app.ui.shared.utils.toVisibility
import kotlin.properties.Delegates

class OtpFragment : BaseFragment(), LoginPresenter {

    /**
     * The observable callback runs after the value is stored, so a non-null assignment re-runs
     * setup for the new credential through onCredentials, while assigning null only stores it.
     */
    var receivedCredentials: String? by Delegates.observable<String?>(null) { _, _, value -> value?.let { onCredentials(it) } }

    /**
     * Set through setVerifyAsLogin. It is forwarded to onOtpSubmit and decides in navigateNext
     * whether the host gets onBackRequested or onOtpVerified.
     */
    private var verifyAsLogin: Boolean = false

    /**
     * Both listeners are filled by safe casts in onAttach, so either stays null when the activity
     * does not implement that interface, and calls through it then do nothing.
     */
    private var hostListener: OtpHostListener? = null
    private var verifyListener: OtpVerifyListener? = null

    /**
     * At most one is true, because the e-mail check runs only when the value is not a phone
     * number. When neither is true, setUp leaves the heading and prompt text unchanged.
     */
    private var emailMode: Boolean = false
    private var phoneMode: Boolean = false
    private var wasStopped: Boolean = false
    /**
     * Never reassigned here, so it stays 0. That means the SMS receiver is registered and the
     * manual-entry guard in verifyEnteredOtp applies.
     */
    private var userType = 0

    private var numberOrEmail: String? = null
    /**
     * Holds 0 until a generate request succeeds, then the id from that response; it is sent with
     * the code in onOtpSubmit.
     */
    private var sessionId: Long = 0

    lateinit var otpBinding: FragmentOtpBinding
    private lateinit var viewModel: LoginViewModel2

    private var pendingRunnable: Runnable? = null
    private var handler: Handler? = null
    private var smsBroadcastReceiver: SMSBroadcastReceiver? = null


    /**
     * Fixed at NO, so every YES check keeps the call-retry views hidden and retryViaCall only
     * shows a toast.
     */
    private val retry_via_call_flag = YesNo.NO.value
    /**
     * Replaced from the arguments. Bundle.getInt returns 0 when the key is absent, and 0 blocks
     * manual submission in verifyEnteredOtp.
     */
    private var manual_otp_flag = YesNo.YES.value
    /**
     * Seconds left before a resend is offered. startCountdown decrements before each tick, so
     * starting from 16 the text shows 15 down to 1, and the resend link appears on the sixteenth
     * second.
     */
    private var countdown: Int = 16

    /**
     * Re-checks the verify button after every edit; setUp removes this watcher before adding it,
     * so repeated setups leave only one attached.
     */
    private val otpTextWatcher = object : TextWatcher {
        override fun afterTextChanged(arg0: Editable) {
            updateVerifyButton()
        }

        override fun beforeTextChanged(s: CharSequence, i1: Int, i2: Int, i3: Int) {}
        override fun onTextChanged(s: CharSequence, i1: Int, i2: Int, i3: Int) {}

    }

    /**
     * The host receives the code together with the session id from the last successful generate
     * response.
     */
    interface OtpVerifyListener {
        fun onOtpSubmit(number: String, smsOtp: String, otpAuthType: Int, sessionId: Long, asLogin: Boolean)
    }

    interface OtpHostListener {
        fun onOtpVerified()
        fun onBackRequested()
    }

    // Auto-fill OTP received on SMS
    inner class SMSReceiver : BroadcastReceiver() {

        /**
         * Rebuilds each message from the raw "pdus" extra. When a sender address contains the
         * marker text, it takes the first four characters of a message body, fills them in and
         * submits them.
         */
        override fun onReceive(context: Context, intent: Intent) {
            // Get SMS map from Intent
            val extras = intent.extras
            val msgs: Array<SmsMessage?>

            if (extras != null) {
                // Retrieve the SMS Messages received
                val sms = extras.get("pdus") as Array<Any?>?

                if (sms != null) {
                    // To cater multiple SMS received at we will need to create an array of SMS
                    msgs = arrayOfNulls(sms.size)

                    for (i in msgs.indices) {
                        msgs[i] = SmsMessage.createFromPdu(sms[i] as ByteArray)
                        // Only messages from the expected sender are used for auto-fill
                        if (msgs[i]?.originatingAddress!!.contains("CLASSP")) {

                            val smsBody: String? = msgs[0]?.messageBody?.substring(0, 4)

                            if (smsBody != null) {
                                fillOtp(smsBody)
                            }
                        }
                    }
                }
            }
        }

    }

    // SMS Broadcast receiver class
    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        /**
         * Expects the code in the "PARAM_SMS" extra of a local broadcast matching
         * "INTENT_FILTER_SMS"; any broadcast without that extra only prompts the user to type the
         * code.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("PARAM_SMS")) {
                fillOtp(intent.getStringExtra("PARAM_SMS")!!)
            } else {
                showToast("Please enter the OTP")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        hostListener = context as? OtpHostListener
        verifyListener = context as? OtpVerifyListener
    }

    /**
     * The view model must exist before observeOtpState runs, and the arguments must be read before
     * setUp, because setUp uses the mode flags for the prompt and sends the first generate
     * request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        otpBinding = FragmentOtpBinding.inflate(inflater, container, false)
        val view: View = otpBinding.root

        // Injection supplies viewModelFactory, which the next line needs.
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(LoginViewModel2::class.java)

        observeOtpState()

        arguments?.apply {
            numberOrEmail = getString("NUMBER_OR_EMAIL")
            manual_otp_flag = getInt("param_manual_otp")
            phoneMode = numberOrEmail.isPhoneNumber()
            if (!phoneMode) {
                emailMode = numberOrEmail!!.isEmail()
            }
        }

        setUp(view)

        // The receiver registered here is removed in onDestroyView; the SMS retriever is started
        // alongside it.
        if (userType == 0) {
            smsBroadcastReceiver = SMSBroadcastReceiver()
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(smsBroadcastReceiver!!, IntentFilter("INTENT_FILTER_SMS"))
            startSmsRetriever()
        }

        return view
    }

    override fun onDestroyView() {
        // Runs before super while the fragment is still attached, so requireContext succeeds.
        smsBroadcastReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Resumes ticking from the current count instead of resetting, once the fragment becomes
        // visible again after a stop.
        if (wasStopped) {
            wasStopped = false
            startCountdown(false)
        }
    }

    override fun onStop() {
        super.onStop()

        pendingRunnable?.let { handler?.removeCallbacks(it) }
        wasStopped = true
    }

    /**
     * Resets the field, disables the verify button and, when the mode is known, builds the prompt.
     * Every call ends with a new generate request.
     */
    override fun setUp(view: View?) {
        setupClickListeners()
        otpBinding.etEnterOtp.apply {
            requestFocus()
            setText("")
        }

        otpBinding.llVerifyOtp.setActive(false)
        otpBinding.llVerifyOtp.setLoading(false, "Verify OTP", R.drawable.ic_lock_new)

        if (phoneMode || emailMode) {
            // htmlEncode escapes the user's value before it is embedded in markup for
            // Html.fromHtml, so characters such as < appear as text.
            val safeValue = numberOrEmail?.let { TextUtils.htmlEncode(it) }
            val numberHtml = "<font color='#000000'>${if (phoneMode) "+91-$safeValue" else safeValue}</font>"
            otpBinding.tvEnterNumberEmail.apply {
                // The two-argument fromHtml overload exists only from API 24; older devices use
                // the single-argument form.
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, numberHtml), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, numberHtml))
                }
            }

            otpBinding.tvLoginHeading.text = if (phoneMode) {
                getString(R.string.verify_your_mobile_number)
            } else {
                getString(R.string.verify_your_email_address)
            }
        }

        numberOrEmail?.let { viewModel.generateOtp(it, "91", organizationId, userType, false) }

        otpBinding.etEnterOtp.apply {
            removeTextChangedListener(otpTextWatcher)
            addTextChangedListener(otpTextWatcher)
        }
    }

    private fun observeOtpState() {
        viewModel.generateOtpLiveData().observe(requireActivity(), Observer {
            when (it.status) {
                ResourceStatus.LOADING -> {
                    // When offline it shows a message and returns early, leaving the resend
                    // controls as they were.
                    if (!isNetworkConnected()) {
                        showMessage(R.string.no_internet_error)
                        return@Observer
                    }

                    setResendVisible(false)
                    showMessage(R.string.lbl_otp_generate_msg)
                }
                ResourceStatus.SUCCESS -> {
                    it.data?.apply { storeSessionId(this) }

                    // Resetting first makes a second successful response restart at 16 instead of
                    // continuing the earlier count.
                    resetCountdown(false)
                    startCountdown(false)
                }
                ResourceStatus.ERROR -> {
                    onError(it.error?.localizedMessage)
                    showMessage(R.string.otp_generate_error)
                    setResendVisible(true)
                }
                else -> {
                }
            }
        })
    }

    private fun setupClickListeners() {
        otpBinding.tvSendAgain.setOnClickListener { resendOtp() }
        otpBinding.etEnterOtp.setOnClickListener { }
        otpBinding.llVerifyOtp.setOnClickListener { verifyEnteredOtp() }
        otpBinding.tvRetryViaCall.setOnClickListener {
            retryViaCall()
        }
    }

    /**
     * Any non-empty text enables the button; the exact four-character rule is enforced only on tap
     * in verifyEnteredOtp.
     */
    private fun updateVerifyButton() {
        val otp = otpBinding.etEnterOtp.text.toString()
        if (otp.isNotEmpty()) otpBinding.llVerifyOtp.setActive(true)
        else otpBinding.llVerifyOtp.setActive(false)
    }

    /**
     * f picks the wording: true shows the call-retry countdown text, false the resend text. Each
     * tick schedules the next by recursion and stops silently once the fragment is no longer added
     * or visible.
     */
    private fun startCountdown(f: Boolean) {
        countdown--
        Handler().postDelayed({
            if (!isAdded || !isVisible) return@postDelayed
            if (countdown <= 0) {
                setResendVisible(true)
            } else {
                otpBinding.tvResendCta.visibility = View.VISIBLE
                otpBinding.tvResendCta.setTextColor(resources.getColor(R.color.gray100))
                if (f) otpBinding.tvResendCta.text = getString(R.string.retry_via_call_in_seconds, countdown.toString())
                else otpBinding.tvResendCta.text = getString(R.string.resend_code_in, countdown.toString())
                startCountdown(f)
            }
        }, 1000)
    }

    private fun setResendVisible(visible: Boolean) {
        // The countdown text is hidden only when the controls are shown. Hiding them leaves the
        // countdown text in place.
        if (visible) {
            otpBinding.tvResendCta.visibility = View.GONE
        }
        otpBinding.tvSendAgain.visibility = visible.toVisibility()
        if (retry_via_call_flag == YesNo.YES.value) {
            otpBinding.tvRetryViaCall.visibility = visible.toVisibility()
            otpBinding.ivOrSign.visibility = visible.toVisibility()
        }
    }

    private fun resendOtp() {
        // The link stays hidden until the observer reports success, which restarts the countdown,
        // or error, which shows it again.
        otpBinding.tvSendAgain.visibility = View.GONE
        numberOrEmail?.let { viewModel.requestOtp(it, "91", organizationId, userType, false) }
    }

    private fun retryViaCall() {
        if (retry_via_call_flag == YesNo.YES.value) {
            numberOrEmail?.let { viewModel.requestOtp(it, "91", organizationId, userType, true) }
        } else {
            showToast("This feature is not available")
        }
    }

    /**
     * Both listeners are empty, so a failed start is ignored and typing the code remains the
     * fallback.
     */
    private fun startSmsRetriever() {
        SmsRetriever.getClient(requireActivity()).startSmsRetriever()
                .apply {
                    addOnSuccessListener { }
                    addOnFailureListener { }
                }
    }

    private fun verifyEnteredOtp() {
        // Manual submission is refused when the arguments supplied 0 for param_manual_otp.
        if (manual_otp_flag == 0 && userType == 0) {
            showAlert("Manual Entry of OTP has been disabled by App owner")
            return
        }
        val otp = otpBinding.etEnterOtp.text.toString()
        // Only exactly four characters are submitted. For example, "" shows
        // please_enter_valid_otp, and "123" shows wrong_otp.
        if (!otp.isNullOrEmpty() && otp.length == 4) {
            // Zeroing the count makes the next pending tick show the resend controls instead of
            // more countdown text.
            countdown = 0
            verifyOtp(otp)
        } else {
            otpBinding.tvErrorInfo.visibility = View.VISIBLE
            if (otp.isNullOrEmpty()) otpBinding.tvErrorInfo.text = getString(R.string.please_enter_valid_otp)
            else otpBinding.tvErrorInfo.text = getString(R.string.wrong_otp)
            otpBinding.tvErrorInfo.animateError()
            otpBinding.tvSendAgain.visibility = View.GONE
            otpBinding.tvRetryViaCall.visibility = View.GONE
            otpBinding.ivOrSign.visibility = View.GONE

            // After two seconds the error is hidden, and the resend controls come back only if the
            // countdown has already finished.
            Handler().postDelayed({
                otpBinding.tvErrorInfo.visibility = View.GONE
                if (countdown <= 0) {
                    if (retry_via_call_flag == YesNo.YES.value) {
                        otpBinding.tvRetryViaCall.visibility = View.VISIBLE
                        otpBinding.ivOrSign.visibility = View.VISIBLE
                    }
                    otpBinding.tvSendAgain.visibility = View.VISIBLE
                }
            }, 2000)
        }
    }

    private fun verifyOtp(otp: String) {
        handler?.removeCallbacksAndMessages(null)
        hideKeyboard()

        // The loading label follows the mode, and neither mode falls back to the mobile-number
        // wording.
        if (emailMode) {
            otpBinding.llVerifyOtp.setLoading(true, "Verifying Email")
        } else {
            otpBinding.llVerifyOtp.setLoading(true, "Verifying Mobile Number")
        }

        numberOrEmail?.let {
            if (phoneMode) {
                // The number is stored through the data manager only in phone mode, before the
                // host is notified.
                viewModel.getDataManager().setMobileNumber(it)
            }
            verifyListener?.onOtpSubmit(it, otp, userType, sessionId, verifyAsLogin)

            // The button leaves its loading state after 800 ms, whatever the host does with the
            // code.
            Handler().postDelayed({
                if (!isAdded && !isVisible) return@postDelayed
                otpBinding.llVerifyOtp.setLoading(false, "Verify OTP", R.drawable.ic_lock_new)
            }, 800)
        }
    }

    override fun navigateNext() {
        // verifyAsLogin sends the host back; otherwise the host is told verification succeeded.
        if (verifyAsLogin) {
            hostListener?.onBackRequested()
        } else {
            hostListener?.onOtpVerified()
        }
    }

    /** The login sheet hands the entered number or e-mail here; the page asks for its code. */
    private fun onCredentials(value: String) {
        // Sets the modes as onCreateView does. Before the view exists, the value is only stored,
        // and onCreateView replaces it whenever arguments are present.
        numberOrEmail = value
        phoneMode = value.isPhoneNumber()
        emailMode = !phoneMode && value.isEmail()
        view?.let { setUp(it) }
    }

    private fun storeSessionId(response: GenerateOtp.GenerateOtpResponse) {
        sessionId = response.sessionId
    }

    private fun resetCountdown(value: Boolean) {
        // Ignores its parameter and always restores the starting count of 16.
        countdown = 16
    }

    fun setVerifyAsLogin(value: Boolean) {
        verifyAsLogin = value
    }

    private fun fillOtp(smsOtp: String) {
        // Submits right away, bypassing the length and manual-entry checks in verifyEnteredOtp.
        otpBinding.etEnterOtp.setText(smsOtp)
        verifyOtp(smsOtp)
    }

    companion object
}
