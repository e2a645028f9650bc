/*
 * Helpers and listeners for the sign-up form, all reading or changing the same view binding. Each
 * field's watcher hides that field's error and reruns updateNextButton, which enables Next only
 * when every visible required field has text. The parent switch swaps the name hint, a tap on the
 * name shows a toast, and one listener just dismisses a dialog.
 */
package co.valmera.app.ui.common.signup

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import co.valmera.app.ui.common.extensions.setBackgroundAndEnablednessOfView
import co.valmera.gca.R
import co.valmera.gca.databinding.ActivitySignupV2Binding

/** The sign-up button: its label, and whether it takes taps, while the request runs. */
fun TextView.setLoadingState(loading: Boolean, label: String) {
    // The button is disabled while loading, so a second tap cannot send the request again.
    isEnabled = !loading
    text = label
}

/**
 * Next is enabled once every field on show is filled: the name, and the e-mail or the mobile
 * number when the form asks for it.
 */
internal fun updateNextButton(binding: ActivitySignupV2Binding) {
    // Hidden email and mobile sections are skipped. For example, a form showing only name and
    // mobile needs just those two filled. Blank means empty or whitespace-only.
    val missing = binding.etName.text.isNullOrBlank() ||
            (binding.llEmail.visibility == View.VISIBLE && binding.etEmail.text.isNullOrBlank()) ||
            (binding.clMobileNO.visibility == View.VISIBLE && binding.etMobileNo.text.isNullOrBlank())
    binding.btnNext.setBackgroundAndEnablednessOfView(!missing)
}

/** Typing in a field clears that field's error and re-checks the Next button. */
abstract class SignUpFieldWatcher(private val binding: ActivitySignupV2Binding, private val error: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // This runs after every edit, deletions included, so emptying a field disables Next again.
        error.visibility = View.GONE
        updateNextButton(binding)
    }
}

class NameTextWatcher(binding: ActivitySignupV2Binding, activity: SignUpActivityV2) :
    SignUpFieldWatcher(binding, binding.tvErrorName)

class EmailTextWatcher(binding: ActivitySignupV2Binding, activity: SignUpActivityV2) :
    SignUpFieldWatcher(binding, binding.tvErrorEmail)

class MobileTextWatcher(binding: ActivitySignupV2Binding, activity: SignUpActivityV2) :
    SignUpFieldWatcher(binding, binding.tvErrorPhone)

/** A name the server already holds cannot be changed here; a tap says so. */
class NameClickListener(private val binding: ActivitySignupV2Binding, private val activity: SignUpActivityV2) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showToast(activity.getString(R.string.name_cannot_be_changed))
    }
}

/** Signing up as a parent asks for the parent's own name. */
class ParentSwitchCheckedListener(private val binding: ActivitySignupV2Binding) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // If the button or its context is null, the hint is set to null.
        binding.etName.hint = buttonView?.context?.getString(if (isChecked) R.string.hint_parent_name else R.string.hint_your_name)
    }
}

/**
 * Closes the given dialog on any click of the view it is attached to.
 */
class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
