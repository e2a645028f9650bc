/*
 * Collects and validates the login credential before the host is told of it. The org settings
 * passed to newInstance decide the field's hint, keyboard and validator. The get-OTP button checks
 * the trimmed text, then either hides the error and hands the text to the host activity through
 * CredentialsListener, or shows the matching invalid message. setPrefill lets the host fill the
 * field later.
 */
package co.valmera.app.ui.common.login

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.common.extensions.isValidEmailId
import co.valmera.app.ui.common.extensions.isValidMobileNo
import co.valmera.gca.R

/**
 * The login sheet's credentials page: a mobile number (login type 0) or an e-mail address (1),
 * checked before any request is made.
 */
class CredentialsFragment : Fragment() {
    private var listener: CredentialsListener? = null
    private var input: EditText? = null

    interface CredentialsListener {
        fun onCredentialsReceived(credentials: String)

        fun openLevel1WithCredentials(enteredCredentials: String?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement the listener, in which case valid entries go
        // nowhere.
        listener = context as? CredentialsListener
    }

    /**
     * Missing settings count as login type 0, and any type other than 1 is treated as a mobile
     * number.
     */
    private fun loginType(): Int = (requireArguments().getParcelable<OrgSettingsResponse.OrgSettings>(ARG_SETTINGS))?.loginType ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_credentials, container, false)
        val email = loginType() == 1
        input = view.findViewById<EditText>(R.id.et_credentials)?.apply {
            setHint(if (email) R.string.label_email_id_hint else R.string.label_mobile_number_hint)
            inputType = if (email) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_CLASS_PHONE
        }
        // The layout must contain this view; the !! throws otherwise.
        val error = view.findViewById<TextView>(R.id.tv_error)!!
        view.findViewById<View>(R.id.btn_get_otp)?.setOnClickListener {
            // The text is trimmed before checking, and the trimmed text is what the host receives,
            // so surrounding spaces never reach the validator or the host.
            val entered = input?.text?.toString()?.trim().orEmpty()
            if (if (email) entered.isValidEmailId() else entered.isValidMobileNo()) {
                error.visibility = View.GONE
                listener?.onCredentialsReceived(entered)
            } else {
                error.setText(if (email) R.string.invalid_email else R.string.invalid_mobile)
                error.visibility = View.VISIBLE
            }
        }
        return view
    }

    /** Fills the field; the pair's first value is the navigation flow the prefill came from. */
    fun setPrefill(prefill: Pair<Int, String>) {
        // Does nothing before onCreateView has run, because input is still null then.
        input?.setText(prefill.second)
    }

    companion object {
        private const val ARG_SETTINGS = "org_settings"

        fun newInstance(settings: OrgSettingsResponse.OrgSettings) = CredentialsFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_SETTINGS, settings) }
        }
    }
}
