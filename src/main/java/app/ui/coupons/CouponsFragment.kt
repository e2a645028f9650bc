package app.ui.coupons

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsHelper
import co.valmera.app.utils.ImageLoader
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.gca.R

class CouponsFragment : Fragment() {
    class CouponTextWatcher(
        private val actionView: TextView,
        private val code: String,
        private val courseCoupons: CourseCouponsModel,
        private val fragment: CouponsFragment,
        withFreeOfCost: Boolean
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // The match is exact and case-sensitive. Only text equal to the applied code shows the
            // server's link label. Any other text, including empty, shows APPLY.
            if (s.toString().contentEquals(code)) {
                val linkText = courseCoupons.data?.label?.linkText
                actionView.text = linkText
                val linkTextColor = courseCoupons.data?.label?.linkTextColor
                ImageLoader.setTextColor(actionView, linkTextColor, "#009AE0")
            } else {
                actionView.text = "APPLY"
                // The failure is swallowed so that tracking errors never stop the action text from
                // updating.
                try {
                    val params = HashMap<String, Any>()
                    params["ACTION"] = "Coupon code apply"
                    // This logs the model's code, not the typed text, on every non-matching edit.
                    // A missing code becomes the string "null".
                    params["couponCode"] =courseCoupons.data?.label?.code.toString()
                    AnalyticsHelper.trackEvent(fragment.requireActivity(), params)
                } catch (e: Exception) {
                }

                // Blue marks that there is input to apply, and gray marks an empty field.
                if (s.toString() != "") {
                    actionView.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.intercom_composer_blue
                        )
                    )
                } else {
                    actionView.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.gray
                        )
                    )
                }
            }
        }
    }
}
