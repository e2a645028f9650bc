/*
 * Shows a paged list of redemptions for one coupon code, taken from the launching intent, and a
 * bottom sheet with the price breakdown of a single redemption. onCreate sets up injection, the
 * toolbar and the sheet, then builds the list and asks the presenter for the first page. A scroll
 * listener asks for further pages. The presenter answers through showRedeemList, which replaces
 * the adapter's data on the first page and appends it afterwards, and through showCouponDetails,
 * which fills the sheet and opens it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.coupons.usage.CouponUsageAdapter
import co.valmera.app.ui.tutor.coupons.usage.CouponUsagePresenter
import co.valmera.app.ui.tutor.coupons.usage.CouponUsageView
import javax.inject.Inject

class CouponUsageDetails : BaseActivity(), CouponUsageView, CouponUsageAdapter.Listener {

    private var adapter: CouponUsageAdapter? = null

    companion object

    @Inject
    lateinit var presenter: CouponUsagePresenter<CouponUsageView>
    /**
     * Read from the "PARAM_COUPON_CODE" extra in onCreate and passed unchanged to every fetch, so
     * it is null if the extra is absent.
     */
    var couponCode: String? = null

    /** BottomSheetDialog */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * These sheet views are looked up once in setupBottomSheet, and showCouponDetails rewrites
     * their text each time it runs.
     */
    private var coursePriceView: TextView? = null
    private var couponDiscountView: TextView? = null
    private var amountPaidView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_usage_details)
        // Injection must come before setupRecyclerView, which calls the presenter, and couponCode
        // must be read before it too, because the first fetch sends it.
        setupInjection()
        setupToolbar()
        setupBottomSheet()
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        setupRecyclerView()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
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

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = CouponUsageAdapter(this, this)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        recyclerView.adapter = adapter
        // Passing true marks the first page, so the reply goes to setList rather than appendList.
        presenter.fetchRedeemList(true, couponCode)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Load the next page once the last item is visible
                val lastVisiblePosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1
                // Adding one to the last visible index turns it into a count, so with 20 items the
                // last index 19 gives 20 and matches itemCount once the final row shows.
                if (recyclerView.adapter != null && lastVisiblePosition == recyclerView.adapter?.itemCount) {
                    // Every scroll event at the bottom fires this check, so the isLoading and
                    // hasMoreItems guards stop repeated requests while a page is in flight or
                    // after the last page.
                    if (!presenter.isLoading() && presenter.hasMoreItems()) {
                        presenter.fetchRedeemList(false, couponCode)
                    }
                }

            }
        })
    }

    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        // The sheet layout is inflated without a parent because the dialog takes it as its
        // content.
        val sheetView: View = layoutInflater.inflate(
            R.layout.layout_coupon_usage_detail_bottom_sheet,
            null
        )
        bottomSheetDialog?.setContentView(sheetView)
        val tvDone = sheetView.findViewById<Button>(R.id.tvDone)
        val tvCross = sheetView.findViewById<ImageView>(R.id.tvCross)
        coursePriceView = sheetView.findViewById(R.id.tvCoursePrice)
        couponDiscountView = sheetView.findViewById(R.id.tvCouponDiscount)
        amountPaidView = sheetView.findViewById(R.id.tvAmountPaid)

        // Both controls only dismiss the dialog, so the same sheet and views are reused for the
        // next item.
        tvDone?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        tvCross?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    private fun setupInjection() {
        activityComponent.inject(this)
        // The presenter exists only after injection, and it gets this activity as its view so its
        // callbacks reach showRedeemList and showCouponDetails.
        presenter.setView(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Coupon Usage Details")
    }

    override fun showRedeemList(isFirstTime: Boolean, list: CouponRedemptionBaseModel?) {
        if (isFirstTime) {
            // A missing list, data or totalCount counts as 0 and shows the empty state.
            if (list?.data?.totalCount ?: 0 == 0) {
                findViewById<View>(R.id.emptyState).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.redeemList).visibility = View.GONE
            } else {
                findViewById<View>(R.id.emptyState).visibility = View.GONE
                findViewById<ScrollView>(R.id.redeemList).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_description).text = "CODE : $couponCode"
                findViewById<TextView>(R.id.tv_title).text =
                    "COUPON USAGE (${list?.data?.totalCount})"
            }
            // The adapter gets the first page in both branches, even when that page is empty.
            adapter?.setList(list?.data?.redemptions)
        } else {
            // Later pages are appended without touching the empty-state or title views set on the
            // first page.
            adapter?.appendList(list?.data?.redemptions)
        }
    }

    override fun showCouponDetails(item: CouponRedemptionModel?) {
        // A null item leaves the sheet closed and its text unchanged.
        if (item != null) {
            coursePriceView?.text = "${getString(R.string.rupee_symbol)} ${item.coursePrice}"
            // The discount gets a leading minus so the sheet reads as price minus discount.
            couponDiscountView?.text = " - ${getString(R.string.rupee_symbol)} ${item.couponDiscount}"
            amountPaidView?.text = "${getString(R.string.rupee_symbol)} ${item.amountPaid}"
            bottomSheetDialog?.show()
        }
    }
}
