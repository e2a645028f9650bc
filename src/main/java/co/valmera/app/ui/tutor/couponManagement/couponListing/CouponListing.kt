/*
 * Shows a tutor's coupon codes in a paged list and lets the tutor search them, create, edit,
 * delete or activate and deactivate a coupon, and open a coupon's details or history. The injected
 * presenter fetches pages and reports back through onCouponListLoaded and onCouponStatusUpdated,
 * which switch between the list, an empty state and a no-results state. Search text goes through a
 * debounced subject before a refresh fetch, and the last trimmed query is kept in searchText so
 * later refreshes and pages reuse it. One bottom sheet is built once and re-filled for each coupon
 * whose options are opened.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsHelper
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.ui.tutor.coupons.listing.CouponListingAdapter
import co.valmera.app.ui.tutor.coupons.listing.CouponListingPresenter
import co.valmera.app.ui.tutor.coupons.listing.CouponListingView
import co.valmera.app.ui.tutor.coupons.status.StatusResponse
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ShareHelper
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.coupon_listing.*
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Acts as the presenter's view and as the adapter's listener, so row taps and option taps from
 * CouponListingAdapter come back here.
 */
class CouponListing : BaseActivity(), CouponListingView, CouponListingAdapter.Listener {

    /**
     * Injected in setupPresenter, which has to run before any other setup step because
     * setupRecyclerView already calls fetchCoupons.
     */
    @Inject
    lateinit var presenter: CouponListingPresenter<CouponListingView>

    /**
     * The option rows live inside the shared bottom sheet; they stay null until setupBottomSheet
     * finds them.
     */
    private var editLayout: LinearLayout? = null
    private var makeInactiveLayout: LinearLayout? = null
    private var makeActiveLayout: LinearLayout? = null
    private var historyLayout: LinearLayout? = null
    private var deleteLayout: LinearLayout? = null
    /**
     * One dialog is reused for every coupon; updateActionButtons resets its rows and listeners
     * before each show.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
        private set
    private var shareCouponLayout: LinearLayout? = null
    private var shareLayout : LinearLayout? = null
    /**
     * The latest trimmed query, set at once on each keystroke, so a swipe refresh, a later page or
     * a reload after a status change uses the current search even before the debounce fires.
     */
    private var searchText: String? = null
    private var searchDisposable: Disposable? = null
    private var couponAdapter: CouponListingAdapter? = null
    /**
     * Feeds query changes into the debounced subscription made in setupSearch.
     */
    private var searchSubject: PublishSubject<String>? = null
    /**
     * Counts refreshes that returned at least one coupon; while it is 0, an empty result means the
     * tutor has no coupons at all rather than no search matches.
     */
    private var pageCount: Int = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_listing)
        setupPresenter()
        setupToolbar()
        setupRecyclerView()
        setupBottomSheet()
        setupSearch()
        empty_button.setOnClickListener {
            // Logging failures are swallowed so the create screen still opens.
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon Code create click"
                AnalyticsHelper.logEvent(this,map)
            } catch (e : java.lang.Exception) {}
            val intent =
                Intent(this@CouponListing, CouponCreateDiscountType::class.java)
            startActivity(intent)
        }
        // The floating button opens the same create flow as the empty-state button.
        fabIcon.setOnClickListener {
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon Code create click"
                AnalyticsHelper.logEvent(this,map)
            } catch (e : java.lang.Exception) {}
            val intent =
                Intent(this@CouponListing, CouponCreateDiscountType::class.java)
            startActivity(intent)
        }
        swipe_refresh_layout.setOnRefreshListener {
            // isLoading returns true only when the refresh layout exists and is not refreshing, so
            // this listener calls fetchCoupons only in that state.
            if (!isLoading()) {
                swipe_refresh_layout.isRefreshing = true
                presenter.fetchCoupons(true, searchText)
            }
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Opens details for the tapped card, passing the coupon code and whether editing is allowed.
     */
    override fun openCouponDetails(couponListingModel: CouponListingModel) {
        try {
            val map = HashMap<String, Any>()
            map["ACTION"] = "Coupon code card click"
            map["couponCode"] = couponListingModel.code?.code.toString()
            AnalyticsHelper.logEvent(this,map)
        } catch (e : java.lang.Exception) {}
        startActivity(Intent(this, CouponDetails::class.java)
            .putExtra("PARAM_COUPON_CODE", couponListingModel.code?.code)
            .putExtra("PARAM_IS_EDITABLE", couponListingModel.isEditable == 1))
    }

    /**
     * The rows have to be set up for this coupon before the sheet is shown, or the sheet would
     * keep the previous coupon's rows and listeners.
     */
    override fun showCouponOptions(couponListingModel: CouponListingModel) {
        updateActionButtons(couponListingModel)
        bottomSheetDialog?.show()
    }

    /**
     * Asks before deleting; the negative button only closes the dialog.
     */
    private fun showDeleteConfirmation(couponCode: String?) {
        val builder = AlertDialog.Builder(this)
            .setMessage("Are you sure you want to delete the coupon code $couponCode?")
            .setCancelable(false)
            .setNegativeButton("CANCEL") { dialogInterface: DialogInterface?, _: Int -> }
            .setPositiveButton("DELETE") { dialogInterface: DialogInterface?, _: Int ->
                try {
                    val map = HashMap<String, Any>()
                    map["ACTION"] = "Coupon code list delete done"
                    map["couponCode"] = couponCode.toString()
                    AnalyticsHelper.logEvent(this,map)
                } catch (e : java.lang.Exception) {}
                // The delete request goes to the presenter, whose answer comes back through
                // onCouponStatusUpdated with isDelete set.
                presenter.deleteCoupon(couponCode)
                val intent = Intent(this@CouponListing, CouponListing::class.java)
                startActivity(intent)
                dialogInterface?.dismiss()
            }

        val successAlert = builder.create()
        // A dialog that was just created is not showing yet, so this check lets show run.
        if (!successAlert.isShowing)
            successAlert.show()
    }

    /**
     * Shown in place of the delete confirmation when the selected coupon's status is ACTIVE.
     */
    private fun showCannotDeleteDialog() {
        val messageDialog = MessageDialog(this, 1, R.drawable.ic_close_cross_red_circle, "Cannot delete coupon", "Your coupon code is active and visible to students. Please make it inactive and then delete it.", "OKAY", null, false, "")
        messageDialog.setCancelable(false)
        if (!messageDialog.isShowing)
            messageDialog.show()
    }

    /**
     * The same dialog serves both directions: active true gives the text "active" and a "Make
     * ACTIVE" button, false gives "inactive" and "Make INACTIVE".
     */
    private fun showStatusConfirmation(couponCode: String?, active: Boolean) {
        val status = if (active) "active" else "inactive"
        val builder = AlertDialog.Builder(this)
            .setMessage("Are you sure you want to make coupon code $couponCode $status?")
            .setCancelable(false)
            .setNegativeButton("Cancel") { dialogInterface: DialogInterface?, _: Int ->

            }.setPositiveButton("Make ${status.toUpperCase()}") { dialogInterface: DialogInterface?, _: Int ->

                try {
                    // The analytics action differs by direction so activations and deactivations
                    // are counted apart.
                    if (active) {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code active done"
                        map["couponCode"] = couponCode.toString()
                        AnalyticsHelper.logEvent(this,map)
                    } else {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code inactive done"
                        map["couponCode"] = couponCode.toString()
                        AnalyticsHelper.logEvent(this,map)
                    }
                } catch (e : java.lang.Exception) {}
                // The result arrives later in onCouponStatusUpdated, which shows the toast and
                // refreshes the list.
                presenter.updateCouponStatus(couponCode, active)
                dialogInterface?.dismiss()
            }

        val successAlert = builder.create()
        if (!successAlert.isShowing)
            successAlert.show()
    }


    
    override fun showRefreshing() {
        swipe_refresh_layout.isRefreshing = true
    }

    override fun hideRefreshing() {
        swipe_refresh_layout.isRefreshing = false
    }

    /**
     * Checks the swipe layout for null, then returns true only while it is not refreshing.
     */
    override fun isLoading(): Boolean {
        val isLoading = swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing
        return isLoading
    }

    /**
     * isRefresh true means the data replaces the list and decides which of the list, empty and
     * no-results layouts show; false means the page is appended and the layouts stay as they are.
     */
    override fun onCouponListLoaded(
        isRefresh: Boolean,
        baseModel: CouponListingBaseModel?,
        textSearch: String?
    ) {
        if(isRefresh) {

            // A missing body or data object counts as zero coupons.
            val totalItemsCount = baseModel?.data?.total ?: 0

            // Any coupons: show the list, search bar and button, put the total in the header and
            // count this as a loaded refresh.
            if (totalItemsCount != 0) {
                couponContent.visibility = View.VISIBLE
                recyclerViewContent.visibility = View.VISIBLE
                layout_search.visibility = View.VISIBLE
                fabIcon.show()
                ll_empty_state.visibility = View.GONE
                tv_description.text = "YOUR COUPON CODES ($totalItemsCount)"
                ll_no_content.visibility = View.GONE
                pageCount++
            } else if (totalItemsCount == 0 && pageCount == 0) {
                couponContent.visibility = View.GONE
                fabIcon.hide()
                ll_empty_state.visibility = View.VISIBLE
            } else if (totalItemsCount == 0 && pageCount != 0 && textSearch != "") {
                couponContent.visibility = View.VISIBLE
                recyclerViewContent.visibility = View.GONE
                fabIcon.show()
                ll_no_content.visibility = View.VISIBLE
                ll_empty_state.visibility = View.GONE
            } else if (totalItemsCount == 0 && pageCount != 0 && textSearch == "") {
                couponContent.visibility = View.GONE
                fabIcon.hide()
                ll_empty_state.visibility = View.VISIBLE
            }

            // The adapter is replaced on every refresh, including empty ones, so old rows do not
            // stay under the empty or no-results views.
            couponAdapter?.updateCoupons(baseModel?.data?.coupons)
            swipe_refresh_layout.isRefreshing = false
        }
        else {
            couponAdapter?.addCoupons(baseModel?.data?.coupons)
        }
    }

    /**
     * Picks which option rows the bottom sheet shows for a coupon, using its status, type and
     * editable flag, and binds each row's click to this coupon.
     */
    private fun updateActionButtons(model: CouponListingModel) {
        val couponStatus = model.status?.value
        val couponType = model.type?.value
        val couponCode = model.code?.code
        val detail = model.detail
        val isEditable = model.isEditable == 1

        // Every row is hidden first because the sheet is shared. A status that matches no branch
        // below therefore leaves all rows hidden.
        shareLayout?.setVisibility(View.GONE)
        shareCouponLayout?.visibility = View.GONE
        makeInactiveLayout?.visibility = View.GONE
        makeActiveLayout?.visibility = View.GONE
        editLayout?.visibility = View.GONE
        historyLayout?.visibility = View.GONE
        deleteLayout?.visibility = View.GONE

        when {
            // Inactive coupons can be made active; editing and deleting also need the editable
            // flag, while history is always offered.
            couponStatus == "INACTIVE" -> {
                if(isEditable) {
                    editLayout?.visibility = View.VISIBLE
                    makeActiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                historyLayout?.visibility = View.VISIBLE
            }

            // Upcoming coupons offer no status change.
            couponStatus == "COMING SOON" -> {
                if(isEditable) {
                    editLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                historyLayout?.visibility = View.VISIBLE
            }

            // Active coupons can be shared and made inactive. Delete is also offered when
            // editable, but its click opens the cannot-delete dialog.
            couponStatus == "ACTIVE" && couponType == "Public" -> {
                if(isEditable) {
                    editLayout?.visibility = View.VISIBLE
                    makeInactiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                shareLayout?.setVisibility(View.VISIBLE)
                shareCouponLayout?.visibility = View.GONE
                historyLayout?.visibility = View.VISIBLE
            }

            // Private active coupons get the same rows as public ones.
            couponStatus == "ACTIVE" && couponType == "Private" -> {
                if(isEditable) {
                    editLayout?.visibility = View.VISIBLE
                    makeInactiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                shareLayout?.setVisibility(View.VISIBLE)
                shareCouponLayout?.visibility = View.GONE
                historyLayout?.visibility = View.VISIBLE
            }

            // Expired and exhausted coupons offer edit and delete when editable, plus history, but
            // no status change.
            couponStatus == "EXPIRED" -> {
                if(isEditable) {
                    editLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                historyLayout?.visibility = View.VISIBLE
            }

            couponStatus == "EXHAUSTED" -> {
                if(isEditable) {
                    editLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                historyLayout?.visibility = View.VISIBLE
            }
        }

        // Listeners are reassigned on every call so each click uses this coupon's code and detail,
        // not those of the coupon opened before.
        shareLayout?.setOnClickListener {
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon code WhatsApp share click"
                map["couponCode"] = couponCode.toString()
                AnalyticsHelper.logEvent(this,map)
            } catch (e : java.lang.Exception) {}

            // The share text is built from the app name, a store link and the org code string
            // resource, and sent with the coupon's detail and code.
            val app = getString(R.string.app_name) + " App : http://appstore.example/app/store?orgCode=" + getString(R.string.valmera_org_code)
            ShareHelper.getInstance().shareOnWhatsApp(this, app, detail, couponCode)
        }
        deleteLayout?.setOnClickListener {
            // Status is checked at click time from this coupon: ACTIVE coupons get the explanation
            // dialog, every other status gets the confirmation.
            if(couponStatus == "ACTIVE") showCannotDeleteDialog()
            else showDeleteConfirmation(couponCode)
        }

        makeActiveLayout?.setOnClickListener {
            showStatusConfirmation(couponCode, true)
        }

        makeInactiveLayout?.setOnClickListener {
            showStatusConfirmation(couponCode, false)
        }

        editLayout?.setOnClickListener {
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon code edit click"
                map["couponCode"] = couponCode.toString()
                AnalyticsHelper.logEvent(this,map)
            } catch (e : java.lang.Exception) {}
            // The sheet is closed before the edit flow starts, which opens the create screen in
            // edit mode for this code.
            bottomSheetDialog?.dismiss()
            val intent = Intent(this@CouponListing, CouponCreateDiscountType::class.java)
            intent.putExtra("PARAM_EDIT_COUPON", true)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(intent)
        }

        shareCouponLayout?.setOnClickListener {
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon code share click"
                map["couponCode"] = couponCode.toString()
                AnalyticsHelper.logEvent(this,map)
            } catch (e : java.lang.Exception) {}
            // This row only logs and shows a placeholder toast; updateActionButtons hides it for
            // every status.
            showToast("Coming Soon")
            bottomSheetDialog?.dismiss()
        }

        historyLayout?.setOnClickListener {
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon code history click"
                map["couponCode"] = couponCode.toString()
                AnalyticsHelper.logEvent(this,map)
            } catch (e : java.lang.Exception) {}
            bottomSheetDialog?.dismiss()
            val intent = Intent(this@CouponListing, CouponHistory::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(intent)
        }
    }

    /**
     * Back always goes to HomeActivity with CLEAR_TOP, which clears any activities above an
     * existing HomeActivity, and this screen finishes.
     */
    override fun onBackPressed() {
        val intent =
            Intent(this@CouponListing, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Sets up a vertical list, starts the first refresh with no search text and adds endless
     * scrolling.
     */
    private fun setupRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        couponAdapter = CouponListingAdapter(this@CouponListing)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = couponAdapter
        presenter.fetchCoupons(true, null)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Adding 1 turns the last visible index into a count: with 20 rows, index 19 gives
                // 20, which equals itemCount, so the next page is requested.
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 1
                val adapter = recyclerView.adapter
                // The presenter's loading and next-page checks stop repeated scroll events from
                // asking for the same page twice or asking past the end.
                if (adapter != null && lastVisibleItemPosition == adapter.itemCount && !presenter.isLoading() && presenter.hasNextPage()) {
                    presenter.fetchCoupons(false, searchText)
                }
            }
        })
        // Tapping anywhere on the search bar expands the search view and hides the placeholder
        // label.
        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }
    }

    /**
     * Inflates the option sheet once and keeps its rows in fields so updateActionButtons can
     * change them later.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this@CouponListing)
        val sheetView = this.layoutInflater.inflate(R.layout.coupon_bottomsheet_listingscreen, null)
        bottomSheetDialog?.setContentView(sheetView)
        shareLayout =  sheetView.findViewById(R.id.llshare)
        shareCouponLayout = sheetView.findViewById(R.id.ll_sharecoupon)
        editLayout = sheetView.findViewById(R.id.ll_edit_coupon)
        makeInactiveLayout = sheetView.findViewById(R.id.ll_make_inactive)
        makeActiveLayout = sheetView.findViewById(R.id.ll_make_active)
        historyLayout = sheetView.findViewById(R.id.ll_view_edit_history)
        deleteLayout = sheetView.findViewById(R.id.ll_delete)
        val cancel = sheetView.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Connects the search view to the debounced fetch and keeps the placeholder label in step with
     * whether the view is expanded.
     */
    private fun setupSearch() {
        search_view.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        search_view.setOnSearchClickListener {tv_search.visibility = View.GONE}
        // Returning false lets the search view collapse as usual after the label is shown again.
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            search_view.visibility = View.VISIBLE
            false
        }

        // Search text is debounced before the list is fetched again
        searchSubject = PublishSubject.create()
        searchDisposable =
            searchSubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                    this@CouponListing.searchText = it
                    presenter.fetchCoupons(true, it)
                }, {})

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // searchText is set here as well as in the subscriber so it is current during the
                // debounce gap.
                searchText = newText.trim()
                searchSubject?.onNext(newText.trim())
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit does nothing extra; the search already follows text changes.
                return false
            }
        })
    }

    private fun setupToolbar() {
        listingToolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(listingToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon Code"
    }

    /**
     * Uses the shared single-option menu as a help button with its own icon and title.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info_help))
        menu.findItem(R.id.option_1).title = "Help"
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar up arrow acts like back, so it also returns to HomeActivity.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            R.id.option_1 -> {
                DeeplinkRouter.DeeplinkNavigator.navigate(this, getHelpDeeplink())
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds a deep link to the in-app web view for help; if setting its fields throws, the stack
     * trace is printed and the model is returned as it is.
     */
    private fun getHelpDeeplink(): DeeplinkModel {
        val deeplinkModel = DeeplinkModel()
        try {
            deeplinkModel.setScreen("UTIL_WEBVIEW")
            deeplinkModel.setParamOne("http://couponhelp.example/")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deeplinkModel
    }

    /**
     * When the activity gets a new intent, the list is fetched again from the first page, and the
     * search text is cleared for that fetch.
     */
    override fun onNewIntent(intent: Intent?) {
        presenter.fetchCoupons(true, null)
        super.onNewIntent(intent)
    }

    /**
     * isDelete picks which response field counts as success. For a delete, deleted true refreshes
     * the list, false asks the user to retry, and a missing value shows the generic error.
     */
    override fun onCouponStatusUpdated(
        response: StatusResponse?,
        isDelete: Boolean?,
        isActive: Boolean
    ) {
        if(isDelete == true) {
            if(response?.data?.deleted == true) {
                showToast("Coupon code deleted successfully")
                bottomSheetDialog?.dismiss()
                presenter.fetchCoupons(true, searchText)
            }else {
                if(response?.data?.deleted == false) {
                    showToast("Something went wrong. please try again")
                } else {
                    showToast("Something went wrong!!")
                }
            }
        } else {
            // For a status change, any non-null updated value counts as success, whatever that
            // value is.
            if(response?.data?.updated != null) {
                bottomSheetDialog?.dismiss()
                if(isActive) showToast("Coupon code made active successfully")
                else showToast("Coupon code made inactive successfully")
                presenter.fetchCoupons(true, searchText)
            }else {
                showToast("Something went wrong!!")
            }
        }
    }

    /**
     * Collapses search when the screen leaves view, so it comes back showing the placeholder
     * label.
     */
    override fun onStop() {
        super.onStop()
        tv_search.visibility = View.VISIBLE
        search_view.onActionViewCollapsed()
    }

    /**
     * Disposing the search subscription stops a pending debounced query from calling the presenter
     * after the activity is gone.
     */
    override fun onDestroy() {
        if (searchDisposable != null && searchDisposable?.isDisposed == false)
            searchDisposable?.dispose()
        super.onDestroy()
    }
}
