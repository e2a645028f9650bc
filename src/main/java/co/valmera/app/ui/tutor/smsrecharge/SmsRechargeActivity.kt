/*
 * Lets a user buy either SMS units or live-stream hours, with the mode taken from the "live"
 * intent extra, and hands the payment to a separate pay screen. On create, the presenter is
 * injected and attached and the listeners are set. If the presenter reports permission, it fetches
 * the details for the current mode, which come back through showSmsDetails or
 * showLiveStreamDetails. Preset taps add to a unit count kept as text in tv_sms_units, and each
 * change redraws the subtotal, tax and total. Pay opens the pay screen for a result; on success
 * the presenter's recharge callback closes this screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.gca.R
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import java.util.Locale
import javax.inject.Inject

/**
 * Implements SmsRechargeView so the presenter can push fetched details and recharge results back
 * into this screen.
 */
class SmsRechargeActivity : BaseActivity(), SmsRechargeView {

    /**
     * Set in setupPresenter; because it is lateinit, reading it before injection throws.
     */
    @Inject
    lateinit var presenter: SmsRechargePresenter<SmsRechargeView>
    /**
     * Set by showSmsDetails. In SMS mode, detailsLoaded uses it to ignore taps until the fetch
     * returns.
     */
    var smsDetails: SmsDetailsModel.SmsDetailsData? = null
    /**
     * Set by showLiveStreamDetails. In live mode, taps wait until its data is non-null.
     */
    var liveStreamResponse: LiveStreamResponseModel? = null
    /**
     * Read from the "live" extra in onCreate before setupListeners, so the toolbar title and every
     * branch below see the final mode. It defaults to SMS mode when the extra is absent.
     */
    var isLive = false


    /**
     * Makes the toolbar the action bar with an up arrow; onOptionsItemSelected turns the home id
     * into a back press.
     */
    private fun setupToolbar(isLive: Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isLive) {
            supportActionBar!!.title = getString(R.string.recharge_live)
        } else
            supportActionBar!!.title = getString(R.string.sms_recharge_header)
    }

    /**
     * Called by the presenter after rechargeSms succeeds; the empty result Intent only signals
     * RESULT_OK to the caller.
     */
    override fun onSmsRechargeSuccess() {
        showToast("SMS recharge success")
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onLiveRechargeSuccess() {
        showToast("Live Stream recharge success")
        setResult(RESULT_OK, Intent())
        finish()
    }

    /**
     * Only a successful return for request code 6009, which openPayActivity uses, triggers a
     * recharge, so a cancelled payment does nothing. The amount comes from the pay screen's result
     * and falls back to 0 when absent. The units are read again from tv_sms_units at this point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 6009 && resultCode == RESULT_OK) {
            if (isLive) {
                presenter.rechargeLive(
                    data!!.getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID),
                    data.getLongExtra("PARAM_AMOUNT", 0), getSmsUnits())
            } else {
                presenter.rechargeSms(
                    data!!.getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID),
                    data.getLongExtra("PARAM_AMOUNT", 0), getSmsUnits())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)
        isLive = intent.getBooleanExtra("live", false)
        // The presenter must be injected and attached before the listeners or the permission check
        // touch it.
        setupPresenter()
        setupListeners()

        // Without permission the screen closes at once and no fetch is made.
        if (presenter.hasPermission()) {
            if (isLive) {
                presenter.fetchLiveStreamDetails()
            } else {
                presenter.fetchSmsDetails()
            }
        } else{
            showToast(getString(R.string.no_permission))
            finish()
        }

    }

    override fun onDestroy() {
        // Detaching first keeps the presenter from calling back into a destroyed activity.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * An empty field counts as 0. Other text is parsed as a Long, which throws if it is not a
     * whole number; the handlers here only write sums or null into the field.
     */
    private fun getSmsUnits(): Long {
        return if (TextUtils.isEmpty(tv_sms_units.text)) {
            0L
        } else {
            tv_sms_units.text.toString().toLong()
        }
    }

    fun isLiveRecharge(): Boolean {
        return isLive
    }

    /**
     * Checks only the details for the current mode.
     */
    private fun detailsLoaded(): Boolean =
        if (isLive) liveStreamResponse?.data != null else smsDetails != null

    fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    fun setupListeners() {
        setupToolbar(isLive)
        // Each tap adds to the current count instead of replacing it. With a minimum of 100, two
        // taps give 200. Taps are ignored until the details are loaded.
        tv_min_sms.setOnClickListener {
            if (!detailsLoaded()) return@setOnClickListener
            if (isLiveRecharge()) {
                tv_sms_units.text = (getSmsUnits() + liveStreamResponse?.data?.minimumLive!!)
                    .toString()
                updateLiveTotals()
            } else {
                tv_sms_units.text = (getSmsUnits() + smsDetails!!.minimumSMS).toString()
                updateSmsTotals()
            }
        }

        tv_min_sms_2x.setOnClickListener {
            if (!detailsLoaded()) return@setOnClickListener
            if (isLiveRecharge()) {
                tv_sms_units.text =
                    (getSmsUnits() + liveStreamResponse?.data?.minimumLive!! * 2).toString()
                updateLiveTotals()
            } else {
                tv_sms_units.text = (getSmsUnits() + smsDetails!!.minimumSMS * 2).toString()
                updateSmsTotals()
            }
        }

        tv_min_sms_5x.setOnClickListener {
            if (!detailsLoaded()) return@setOnClickListener
            if (isLiveRecharge()) {
                tv_sms_units.text =
                    (getSmsUnits() + liveStreamResponse?.data?.minimumLive!! * 4).toString()
                updateLiveTotals()
            } else {
                tv_sms_units.text = (getSmsUnits() + smsDetails!!.minimumSMS * 5).toString()
                updateSmsTotals()
            }

        }

        // Setting null makes getSmsUnits read 0, so the totals redraw as zero and the clear action
        // greys out.
        tv_clear.setOnClickListener {
            if (!detailsLoaded()) return@setOnClickListener
            tv_sms_units.text = null
            if (isLiveRecharge()) {
                updateLiveTotals()
            } else {
                updateSmsTotals()
            }
        }

        btn_pay.setOnClickListener {
            // An empty or zero count stops here with a toast, so the pay screen never receives
            // zero units.
            if (getSmsUnits() == 0L) {
                showToast("Select Non-zero value")
            } else {
                if (isLiveRecharge()) {
                    // The minimum is the outstanding negative credits plus one minimumLive block,
                    // with a missing negativeCredits treated as 0. For example, 3 negative credits
                    // and a minimum of 10 require at least 13 units.
                    val negativeCredits = liveStreamResponse?.data?.negativeCredits?.toLong() ?: 0L
                    val minimumRechargeReq = negativeCredits +
                            liveStreamResponse?.data?.minimumLive!!
                    Log.d("mincredits", minimumRechargeReq.toString())
                    if (getSmsUnits() < minimumRechargeReq) {
                        showError("Minimum Recharge Should be of $minimumRechargeReq")
                    } else {
                        // Subtotal and tax are each rounded to two decimals before being added,
                        // the same steps updateLiveTotals uses. For example, 13 units at 50.0 give
                        // 650.00, 18% tax adds 117.00, and 767.00 becomes 76700.
                        val subtotal = roundToTwoDecimals(
                            getSmsUnits().toFloat() * liveStreamResponse?.data?.perLiveCost!!)

                        val tax = roundToTwoDecimals(liveStreamResponse?.data?.tax!! * subtotal / 100)
                        // the payment screen takes the amount in hundredths
                        val totalPrice = ((subtotal + tax) * 100).toLong()
                        openPayActivity(totalPrice, getSmsUnits(), "Live Recharge")
                    }
                } else {
                    // No ×100 is applied here: units times perSmsCost plus tax goes to the pay
                    // screen, and updateSmsTotals divides the same product by 100 for display. For
                    // example, 200 units at 25 give 5000, 18% tax gives 900.0, and 5900 is sent.
                    val totalPrice = getSmsUnits() * smsDetails!!.perSmsCost

                    val tax = roundToTwoDecimals(smsDetails?.tax!! * totalPrice.toFloat() / 100)
                    val fullPrice = totalPrice + tax

                    openPayActivity((fullPrice).toLong(), getSmsUnits(), "SMS Recharge")
                }
            }
        }
    }

    /**
     * Recomputes every figure from the current field with the same rounding as the pay handler, so
     * the button shows the amount that will be charged.
     */
    private fun updateLiveTotals() {
        tv_total_sms.text = getSmsUnits().toString()
        val subtotal = roundToTwoDecimals(
            getSmsUnits().toFloat() * liveStreamResponse?.data?.perLiveCost!!)
        val tax = roundToTwoDecimals(liveStreamResponse?.data?.tax!! * subtotal / 100)

        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subtotal
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + tax
        tv_price.text = getString(R.string.rupee_symbol) + " " + (subtotal + tax)

        val finalPrice = roundToTwoDecimals(subtotal + tax)
        btn_pay.text =
            "Recharge for " + getString(R.string.rupee_symbol) + " " + finalPrice

        // The clear action is greyed out when the count is zero and drawn in the primary colour
        // otherwise.
        if (getSmsUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    /**
     * perSmsCost is divided by 100 for display. For example, 200 units at 25 show a subtotal of
     * 50.0 and, at 18% tax, 9.0.
     */
    private fun updateSmsTotals() {
        tv_total_sms.text = getSmsUnits().toString()
        val subtotal = getSmsUnits() * (smsDetails!!.perSmsCost) / 100f
        val tax = roundToTwoDecimals(smsDetails?.tax!! * subtotal.toFloat() / 100)
        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subtotal
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + tax
        tv_price.text = getString(R.string.rupee_symbol) + " " + (subtotal + tax)
        val finalPrice = subtotal + tax
        btn_pay.text =
            "Recharge for " + getString(R.string.rupee_symbol) + " " + finalPrice

        if (getSmsUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    /**
     * Formats under Locale.US so the decimal separator is always a dot that toFloat can parse; for
     * example, 3.14159 becomes 3.14.
     */
    private fun roundToTwoDecimals(i: Float): Float {
        return String.format(Locale.US, "%.2f", i).toFloat()
    }

    /**
     * The units go as a string under PARAM_ID and recObj as the label. PARAM_AMOUNT is the same
     * key onActivityResult reads back.
     */
    private fun openPayActivity(totalPrice: Long, smsUnits: Long, recObj: String) {
        Log.d("amount", totalPrice.toString())
        startActivityForResult(
            Intent(
                this@SmsRechargeActivity,
                CommonOnlinePayActivity::class.java
            ).putExtra("PARAM_AMOUNT", totalPrice)
                .putExtra("PARAM_ID", smsUnits.toString())
                .putExtra("PARAM_ID_LABEL", recObj),
            6009)
    }

    /**
     * Resets the form for a fresh SMS purchase and labels the presets from minimumSMS; a minimum
     * of 100 gives +100, +200 and +500. The GST row appears only when tax is above zero. Storing
     * smsDetails first lets the tap handlers pass detailsLoaded.
     */
    override fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {
        this.smsDetails = smsDetails
        tv_sms_left_text.text = "SMS Left:"
        tv_sms_left.text = smsDetails!!.smsLeft.toString()
        tv_min_sms.text = String.format("+ %d", smsDetails.minimumSMS)
        tv_min_sms_2x.text = String.format("+ %d", smsDetails.minimumSMS * 2)
        tv_min_sms_5x.text = String.format("+ %d", smsDetails.minimumSMS * 5)
        tv_note.text = smsDetails.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = "Recharge"
        totalText.text = "Total SMS"
        if (smsDetails.tax!! > 0) {
            llGst.visibility = View.VISIBLE
            gstText.text = "GST (" + smsDetails.tax + "%)"
        } else {
            llGst.visibility = View.GONE
        }

        updateSmsTotals()
    }

    /**
     * Live counterpart of showSmsDetails: the labels switch to duration wording and the presets
     * come from minimumLive.
     */
    override fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel) {
        this.liveStreamResponse = liveStreamData
        tv_sms_left_text.text = "Duration Left:"
        tv_sms_left.text = liveStreamData.data?.durationLeft
        tv_min_sms.text = String.format("+ %d", liveStreamData.data?.minimumLive)
        tv_min_sms_2x.text = String.format("+ %d", liveStreamData.data?.minimumLive!! * 2)
        tv_min_sms_5x.text = String.format("+ %d", liveStreamData.data?.minimumLive!! * 4)
        tv_note.text = liveStreamData.data?.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = "Recharge"
        totalText.text = "Total Duration (in hrs)"
        if (liveStreamData.data?.tax!! > 0) {
            llGst.visibility = View.VISIBLE
            gstText.text = "GST (" + liveStreamData.data?.tax + "%)"
        } else {
            llGst.visibility = View.GONE
        }

        updateLiveTotals()
    }
    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    companion object {

    }
}
