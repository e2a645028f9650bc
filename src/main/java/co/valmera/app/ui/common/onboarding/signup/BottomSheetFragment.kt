/*
 * Shows a mobile-number sheet and hands its two outcomes to the host activity through
 * BottomSheetContract. Close forwards straight away. Continue trims the input and checks it with
 * isValidMobileNo; a valid number hides the error and is forwarded, and an invalid one shows the
 * error and the sheet stays.
 */
package co.valmera.app.ui.common.onboarding.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.extensions.isValidMobileNo
import co.valmera.gca.R

/**
 * The sign-up sheet a guest is shown: enter a mobile number and continue, or close. The host
 * (a [BottomSheetContract]) decides what follows.
 */
class BottomSheetFragment : Fragment() {

    interface BottomSheetContract {
        fun onCloseClicked()

        fun onContactSelected(contactNo: String, countryCode: String?, merchantId: Long)
    }

    companion object {
        fun newInstance(deeplinkModel: DeeplinkModel?): BottomSheetFragment = BottomSheetFragment().apply {
            arguments = Bundle().apply { putParcelable("DEEPLINK_MODEL", deeplinkModel) }
        }
    }

    /**
     * Looked up on every click, so when the fragment is detached or the activity does not
     * implement the contract, clicks do nothing.
     */
    private val contract: BottomSheetContract?
        get() = activity as? BottomSheetContract

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sign_up_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertions mean the layout must contain all four views, or setup throws.
        val mobile = view.findViewById<EditText>(R.id.et_sheet_mobile)!!
        val error = view.findViewById<TextView>(R.id.tv_sheet_error)!!
        view.findViewById<View>(R.id.iv_sheet_close)!!.setOnClickListener { contract?.onCloseClicked() }
        view.findViewById<Button>(R.id.btn_sheet_continue)!!.setOnClickListener {
            // Leading and trailing spaces are removed before both the check and the hand-off.
            val number = mobile.text.toString().trim()
            if (number.isValidMobileNo()) {
                error.visibility = View.GONE
                // The country code is always "91" and the merchant id 0, whatever was typed.
                contract?.onContactSelected(number, "91", 0L)
            } else {
                error.visibility = View.VISIBLE
            }
        }
    }
}
