/*
 * Shows the history of one coupon, taken from the PARAM_COUPON_CODE extra of the launching Intent.
 * onCreate attaches the presenter, shows the code, builds a vertical list and then asks the
 * presenter for that coupon's history. The presenter answers through showCouponHistory, which
 * fills the list and the total amount. Order matters here: the presenter and the code must be
 * ready before the fetch, and the adapter must exist before the answer arrives.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import co.valmera.gca.R
import kotlinx.android.synthetic.main.coupon_history.*
import kotlinx.android.synthetic.main.coupon_history.couponCode as couponCodeTxt
import javax.inject.Inject

class CouponHistory : BaseActivity(), CouponHistoryView {

    /**
     * This is null when the launching Intent has no such extra, and it is passed to the presenter
     * as is.
     */
    private var couponCode: String? = null

    @Inject
    lateinit var presenter: CouponHistoryPresenter<CouponHistoryView>

    private var historyAdapter: CouponHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_history)

        attachPresenter()

        setupToolbar()

        couponCode = intent.getStringExtra(PARAM_COUPON_CODE)
        couponCodeTxt.text = couponCode

        setupRecyclerView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun setupRecyclerView() {
        val list: RecyclerView = findViewById(R.id.recycler_history)
        historyAdapter = CouponHistoryAdapter(this)
        list.layoutManager = LinearLayoutManager(ValmeraApplication.appContext, LinearLayoutManager.VERTICAL, false)
        list.adapter = historyAdapter
        // The fetch comes last, after the adapter is assigned, so showCouponHistory has a list to
        // fill.
        presenter.fetchCouponHistory(couponCode)
    }

    fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon History"
    }

    override fun showCouponHistory(couponHistoryBaseModel: CouponHistoryBaseModel?) {
        // A null at any point in the chain passes null both to setItems and to the amount text.
        historyAdapter?.setItems(couponHistoryBaseModel?.data?.couponHistoryList)
        amountText.text = couponHistoryBaseModel?.data?.totalAmount
    }

    override fun getActivityComponent(): ActivityComponent? = null

    companion object {
        /**
         * This is the extra key callers must use to put the coupon code into the Intent that opens
         * this screen.
         */
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
    }

}
