/*
 * Runs a Razorpay Checkout payment for an amount and reference id taken from the launching intent,
 * and hands the outcome back to the caller as the activity result. onCreate reads the extras,
 * injects the presenter and opens Checkout with options built from those extras plus the user's
 * email, mobile, user id and org details from the presenter. Checkout then calls onPaymentSuccess
 * or onPaymentError. Each reports the status to analytics, sends a course purchase event when a
 * course id was given, sets the result and finishes. The extras are kept in fields because the
 * callbacks arrive later and need them.
 */
package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import co.valmera.app.data.analytics.AnalyticsTracker
import app.analytics.EventTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BasePresenter2
import co.valmera.app.ui.base.BaseView
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.ui.base.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.razorpay.R
import org.json.JSONObject
import javax.inject.Inject

class CommonOnlinePayActivity : BaseActivity(), PaymentResultListener {
    /**
     * Injected in initPresenter. All prefill, notes and analytics user and org values come from
     * it, so it must be set before startPayment runs.
     */
    @Inject
    lateinit var presenter: BasePresenter2<BaseView>
    private var amount: Long = 0
    private var paymentId: String? = null
    private var paymentIdLabel: String? = null
    private var courseId: String? = null
    private var courseName: String? = null
    /**
     * Read only when the label is orderId and stays null otherwise, so coupon notes are only built
     * for cart orders.
     */
    private var isCouponApplied: Int? = null
    private var redemptionId: String? = null
    private var couponCode: String? = null

    /**
     * Extra keys shared with the launching screen. PARAM_AMOUNT and PARAM_ID are used both in the
     * launch intent and in the result, while PARAM_RAZORPAY_ID appears only in the result.
     */
    companion object {
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        const val PARAM_ID = "PARAM_ID"
        const val PARAM_ID_LABEL = "PARAM_ID_LABEL"
        const val PARAM_RAZORPAY_ID = "PARAM_RAZORPAY_ID"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        const val PARAM_IS_COUPON_APPLIED = "PARAM_IS_COUPON_APPLIED"
        const val PARAM_REDEMPTION_ID = "PARAM_REDEMPTION_ID"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(co.valmera.gca.R.layout.activity_common_online_pay)
        // Must run before startPayment, which reads email, mobile, user and org details from the
        // presenter.
        initPresenter()

        // All three extras are required. If any one is missing, the screen shows an error toast
        // and finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (intent.hasExtra(PARAM_AMOUNT) && intent.hasExtra(PARAM_ID) && intent.hasExtra(PARAM_ID_LABEL)) {
            this.amount = intent.getLongExtra(PARAM_AMOUNT, 0)
            this.paymentId = intent.getStringExtra(PARAM_ID)
            this.paymentIdLabel = intent.getStringExtra(PARAM_ID_LABEL)
            // The match ignores case, so "ORDERID" also counts as a cart order. isCouponApplied
            // falls back to 0 when its extra is absent.
            if (paymentIdLabel.equals("orderId", true)) {
                isCouponApplied = intent.getIntExtra(PARAM_IS_COUPON_APPLIED, 0)
                couponCode = intent.getStringExtra(PARAM_COUPON_CODE)
                redemptionId = intent.getStringExtra(PARAM_REDEMPTION_ID)
            }
            if (intent.hasExtra(PARAM_COURSE_ID)) {
                this.courseId = intent.getStringExtra(PARAM_COURSE_ID)
            }

            if (intent.hasExtra(PARAM_COURSE_NAME)) {
                this.courseName = intent.getStringExtra(PARAM_COURSE_NAME)
            }
            startPayment(amount)
        } else {
            showToast("Error loading!! Try again")
            finish()
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Builds the Checkout options JSON and opens the payment sheet. The outcome arrives later
     * through the PaymentResultListener callbacks. An exception while building or opening is shown
     * as a toast and printed, and the activity stays open.
     */
    private fun startPayment(total: Long) {
        /**
         * Instantiate Checkout
         */
        val checkout = Checkout()
        try {
            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("currency", "INR")
            // The amount is put into the options unchanged, so callers must pass it in the unit
            // Checkout expects for INR.
            options.put("amount", total)
            // readonly stops the user from editing the prefilled email and contact.
            options.put(
                "readonly", JSONObject()
                    .put("email", true)
                    .put("contact", true)
            )
            options.put(
                "theme", JSONObject()
                    .put("color", String.format("#%06X", 393297))
            )
            val prefill = JSONObject()
            prefill.put("email", presenter.getEmail2())
            prefill.put("contact", presenter.getMobile2())
            options.put("prefill", prefill)

            val notes = JSONObject()
            // The reference is keyed by its own label; for example, label "orderId" and id "A1"
            // give notes {"orderId":"A1", ...}.
            notes.put(paymentIdLabel, paymentId)

            // Cart payments add the coupon details. With org.json, putting a null value removes
            // that key instead of storing null, so a missing redemptionId or couponCode is simply
            // absent.
            if (paymentIdLabel.equals("orderId", true)) {
                notes.put("type", "cart")
                notes.put("isCouponApplied", isCouponApplied)
                notes.put("redemptionId", redemptionId)
                notes.put("couponCode", couponCode)
            }

            notes.put("orgId", presenter.getOrgDetails()?.id)
            notes.put("userId", presenter.getUserModel().id)
            notes.put("orgCode", presenter.getOrgDetails()?.orgCode)
            // For example, a device on API 33 sends "Android - 33".
            notes.put("deviceType", "Android - ${Build.VERSION.SDK_INT}")
            options.put("notes", notes)
            checkout.setImage(co.valmera.gca.R.mipmap.ic_launcher)
            checkout.setFullScreenDisable(true)

            checkout.open(this, options)

        } catch (e: Exception) {
            showToast("Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * s is the payment id returned by Checkout. It goes back to the caller as PARAM_RAZORPAY_ID,
     * together with the original amount and reference id.
     */
    override fun onPaymentSuccess(s: String?) {
        // The analytics call sits in its own try, so a failure there is only logged and cannot
        // stop the result from being set.
        try {
            val map = HashMap<String, Any>()
            map["paymentStatus"] = "SUCCESS"
            map["paymentType"] = paymentIdLabel ?: ""
            map["id"] = paymentId ?: ""
            AnalyticsTracker.trackPaymentStatus(this@CommonOnlinePayActivity, map)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
        }
        try {
            sendPurchaseEvent("Purchase successful")
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra(PARAM_AMOUNT, amount)
                    .putExtra(PARAM_RAZORPAY_ID, s)
                    .putExtra(PARAM_ID, paymentId)
            )
            finish()
        } catch (e: Exception) {
            AppLogger.logError("Exception in Razorpay onPaymentSuccess: $e")
        }
    }

    /**
     * i is the Checkout error code and s is its description; both appear in the toast. The caller
     * gets RESULT_CANCELED with an empty intent.
     */
    override fun onPaymentError(i: Int, s: String?) {
        try {
            val map = HashMap<String, Any>()
            map["paymentStatus"] = "ERROR"
            map["paymentType"] = paymentIdLabel ?: ""
            map["id"] = paymentId ?: ""
            AnalyticsTracker.trackPaymentStatus(this@CommonOnlinePayActivity, map)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
        }
        try {
            sendPurchaseEvent("Purchase failed")
            setResult(Activity.RESULT_CANCELED, Intent())
            showToast("Payment failed: ($i) $s")
            finish()
        } catch (e: Exception) {
            AppLogger.logError("Exception in Razorpay onPaymentError: $e")
        }
    }

    /**
     * Sends a course event only when PARAM_COURSE_ID was supplied. courseName is added only when
     * it is present.
     */
    private fun sendPurchaseEvent(eventAction: String) {
        if (courseId != null) {
            val params = HashMap<String, Any?>()
            params["ACTION"] = eventAction
            params["userId"] = presenter.getUserModel().id
            val orgCode = presenter.getOrgDetails()?.orgCode
            params["orgCode"] = orgCode
            params["courseId"] = courseId!!
            if (courseName != null) params["courseName"] = courseName!!
            EventTracker.AnalyticsHelper.trackCourseEvent(this, params)
        }
    }
}
