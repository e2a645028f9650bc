/*
 * Shows a course overview that the host activity supplies through CouponsListener, and lets the
 * user apply a coupon code that lowers the amount to pay. setUp wires the taps and calls refresh.
 * refresh fills the name, description and buy or purchased sections only once both the view and
 * the host's overview exist, then shows the host's payment amount. applyCoupon matches the typed
 * code against the overview's coupons and stores a new label on that coupons data. It then sends
 * the coupon info, redemption id and reduced amount to the host, and replaces the field's
 * CouponTextWatcher. If the host does not implement the interface, listener stays null and every
 * listener call is skipped.
 */
package app.ui.coupons

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ShareHelper
import app.analytics.AnalyticsHelper
import co.valmera.app.utils.ImageLoader
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.gca.R

/**
 * The online course page's overview tab: the course, its price, the coupon field (a code of the course's
 * coupons lowers the amount to pay), the state the buyer is billed in and Buy now; a bought course offers its
 * content instead. It shows the overview its host (CouponsListener) loaded.
 */
class CouponsFragment : BaseFragment() {

    /**
     * The fragment reads the overview model and the payment amount from the host, and reports
     * taps, coupon results and analytics events back to it.
     */
    interface CouponsListener {
        fun getOverviewModel(): GetOverviewModel.OverViewModel?

        fun isFragmentActive(): Boolean

        fun setShareEnabled(flag: Boolean)

        fun onPageVisible()

        fun onBuyNowClicked()

        fun onPurchaseComplete()

        fun setAmount(amount: Long)

        fun getPaymentAmount(): Long?

        fun getTimestamp(): Long

        fun setRedemptionId(redemptionId: String?)

        fun setCouponInfo(couponAppliedFlag: Int, couponCode: String?)

        fun trackCourseEvent(eventName: String, hasCoupon: Boolean)

        fun showStatePickerDialog()

        fun showContentTab()

        fun showPublishConfirmation()

        fun openEditCourse()
    }

    /**
     * Set in onAttach with an as? cast, so a host that does not implement CouponsListener leaves
     * this null instead of throwing.
     */
    private var listener: CouponsListener? = null
    /**
     * Becomes true the first time refresh finds a course in the host's overview; isDataLoaded
     * reports it.
     */
    private var loaded = false
    /**
     * Kept so applyCoupon can remove the previous watcher before adding a new one; otherwise each
     * applied coupon would add another watcher to the field.
     */
    private var couponWatcher: CouponTextWatcher? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? CouponsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_course_overview, container, false)

    override fun setUp(view: View) {
        view.findViewById<Button>(R.id.btn_buy_now).setOnClickListener { listener?.onBuyNowClicked() }
        view.findViewById<TextView>(R.id.tv_state).setOnClickListener { listener?.showStatePickerDialog() }
        view.findViewById<TextView>(R.id.tv_purchased).setOnClickListener { listener?.showContentTab() }
        view.findViewById<TextView>(R.id.tv_coupon_action).setOnClickListener { applyCoupon() }
        // Fills the views now if the host already has data; loadData calls refresh again later.
        refresh()
    }

    override fun isDataLoaded() = loaded

    override fun loadData() = refresh()

    /** Shows the host's overview (again). */
    fun refresh() {
        // Returns quietly before the view exists or before the host has a course, leaving loaded
        // false.
        val view = view ?: return
        val course = listener?.getOverviewModel()?.overViewCourseModel ?: return
        loaded = true
        view.findViewById<TextView>(R.id.tv_overview_name).text = course.details?.name
        view.findViewById<TextView>(R.id.tv_overview_desc).text = course.details?.description
        // Either the metadata flag equal to the YES value or the argument given to newInstance
        // marks the course as bought.
        val bought = course.metadata?.isPurchased == Analytics.YesNo.YES.value || requireArguments().getBoolean(PARAM_PURCHASED)
        // The user type is read from shared preferences, and -1 is passed to isTypeStudent when
        // the key is absent.
        val student = co.valmera.app.ui.common.utils.StringUtils.isTypeStudent(requireContext().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).getInt("PREF_KEY_CURRENT_USER_TYPE", -1))
        // Only students who have not bought see the buy section, while any user with a bought
        // course sees the purchased label; a non-student with an unbought course sees neither.
        val buying = student && !bought
        view.findViewById<View>(R.id.ll_buy).visibility = if (buying) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tv_purchased).visibility = if (bought) View.VISIBLE else View.GONE
        showAmount()
    }

    private fun showAmount() {
        // With no amount from the host the price text keeps its previous value.
        val amount = listener?.getPaymentAmount() ?: return
        // For example, an amount of 499 gives the rupee symbol followed by "499/-".
        view?.findViewById<TextView>(R.id.tv_overview_price)?.text = String.format("%s %d/-", getString(R.string.rupee_symbol), amount)
    }

    /** A code of the course's coupons is applied: the amount to pay drops by its discount. */
    private fun applyCoupon() {
        val view = view ?: return
        val code = view.findViewById<EditText>(R.id.et_coupon).text.toString().trim()
        val overview = listener?.getOverviewModel() ?: return
        val coupons = overview.coupons ?: return
        if (code.isEmpty()) {
            showToast("Enter a coupon code")
            return
        }
        // Applying the code already stored in the label again does nothing, so the host is not
        // notified twice.
        if (code == coupons.data?.label?.code) return
        // The match is exact and case-sensitive, and the first coupon with that code is used.
        val coupon = coupons.data?.couponsList?.firstOrNull { it.code == code }
        if (coupon == null) {
            showToast("Invalid coupon code")
            return
        }
        coupons.data.label = co.valmera.app.data.model.videostore.overview.CourseCouponsModel.Label().apply {
            this.code = code
            text = code
            redeemId = coupon.id.toString()
            linkText = getString(R.string.store_coupon_applied)
        }
        listener?.setCouponInfo(1, code)
        listener?.setRedemptionId(coupon.id.toString())
        // A total of 1000 with discount 150 gives 850, and a discount of 1200 is clamped from -200
        // to 0; a missing total counts as 0.
        listener?.setAmount(((overview.overViewCourseModel?.priceDetails?.totalPayableAmount ?: 0) - coupon.discount).coerceAtLeast(0))
        listener?.trackCourseEvent("coupon_applied", true)
        val field = view.findViewById<EditText>(R.id.et_coupon)
        couponWatcher?.let { field.removeTextChangedListener(it) }
        couponWatcher = CouponTextWatcher(view.findViewById(R.id.tv_coupon_action), code, coupons, this, false)
        field.addTextChangedListener(couponWatcher)
        // Calling the watcher once right away sets the action text for the field's current content
        // without waiting for an edit.
        couponWatcher?.afterTextChanged(field.text)
        showAmount()
    }

    fun setSelectedState(state: GetOverviewModel.States) {
        view?.findViewById<TextView>(R.id.tv_state)?.text = state.name
    }

    fun shareOnWhatsapp(courseName: String?) {
        val details = listener?.getOverviewModel()?.overViewCourseModel?.details
        // A given courseName replaces the course's own name, a null share URL becomes empty and
        // trim drops the trailing space.
        ShareHelper.getInstance().shareViaWhatsApp("${courseName ?: details?.name} ${details?.shareUrl.orEmpty()}".trim(), requireContext())
    }

    fun copyShareLink() {
        // With no share URL nothing is copied and no toast is shown.
        val link = listener?.getOverviewModel()?.overViewCourseModel?.details?.shareUrl ?: return
        (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("course", link))
        showToast("Link copied")
    }

    companion object {
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_PURCHASED = "PARAM_PURCHASED"

        @JvmStatic
        fun newInstance(courseId: Int, isPurchased: Boolean) = CouponsFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_COURSE_ID, courseId)
                putBoolean(PARAM_PURCHASED, isPurchased)
            }
        }
    }

    /**
     * Switches the coupon action between the applied label and APPLY as the field's text changes.
     */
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
            // When the field still holds the applied code, the label's link text is shown, and its
            // colour is applied with "#009AE0" passed as the fallback argument.
            if (s.toString().contentEquals(code)) {
                val linkText = courseCoupons.data?.label?.linkText
                actionView.text = linkText
                val linkTextColor = courseCoupons.data?.label?.linkTextColor
                ImageLoader.setTextColor(actionView, linkTextColor, "#009AE0")
            } else {
                // Any other text turns the action back into APPLY and tracks an event with the
                // label's code on every edit; exceptions from tracking are caught and ignored.
                actionView.text = "APPLY"
                try {
                    val params = HashMap<String, Any>()
                    params["ACTION"] = "Coupon code apply"
                    params["couponCode"] =courseCoupons.data?.label?.code.toString()
                    AnalyticsHelper.trackEvent(fragment.requireActivity(), params)
                } catch (e: Exception) {
                }

                // The action text is blue while the field has text and gray when it is empty.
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
