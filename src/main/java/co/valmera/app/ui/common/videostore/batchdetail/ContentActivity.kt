/*
 * Shows a course's content in a ContentFragment and runs the purchase flow that starts from it.
 * onCreate injects the presenter, then picks ids and price either from a deep link's path or from
 * launch extras, and swaps in the fragment. For the extras launch it also asks the presenter for
 * the course overview and, for students, the coupons. Presenter callbacks fill shared fields
 * (coupon data, chosen state, overview, recommended-courses flag) that the buy path reads in
 * order: createOrder, then onOrderCreated, then the recommended-courses or payment screen. A
 * successful payment result triggers completePurchase and resets the order and coupon fields.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import app.ui.coupons.StatePickerAdapter
import co.valmera.app.ui.common.videostore.batchdetail.content.ContentFragment
import co.valmera.app.utils.Analytics
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_content.*

class ContentActivity : BaseActivity(), ContentFragment.ContentListener, ContentView {

    // Written by the state picker's checkbox and Done button; onActivityResult passes it to
    // completePurchase along with the chosen state.
    private var setAsDefault: Boolean = false
    override fun isSetAsDefault(): Boolean {
        return setAsDefault
    }

    @Inject
    lateinit var presenter: ContentPresenter<ContentView>
    // Price sent to createOrder and the payment screen; -1 after a deep link until openFolder or
    // openContent supplies a price.
    private var amount: Long = 0
    private var folderId: Int? = null
    private var courseId: Int? = null
    // -1 when the launch intent lacks PARAM_IS_FREE_CONTENT.
    private var isFreeContent: Int? = null
    // True only on the detail-view launch, and closeActivity finishes the screen only then.
    private var detailView: Boolean? = false
    private var contentModel: ContentBaseModel? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    // Starts as a default States(), then replaced by onOverviewFetched and by picker taps; a
    // non-empty name is required before the direct payment screen opens.
    private var selectedCountry = GetOverviewModel.States()
    override fun getCurrentCountry(): GetOverviewModel.States {
        return selectedCountry
    }
    // Set by onOrderCreated and passed back into createOrder on later buy taps; cleared after a
    // successful payment.
    private var orderId: String? = null
    private var couponCode: String? = null
    private var redemptionId: String? = null
    // 1 only when the fetched coupon label carried both a text and a redeem id, else 0.
    private var couponApplied: Int = 0
    private var overviewModel: GetOverviewModel.OverViewModel? = null
    private var hasRecommendedCourses = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setupToolbar()
        attachPresenters()

        // Deep-link launch; this branch fetches neither overview nor coupons, so the state,
        // overview and recommended flag keep their defaults.
        if (this.intent.action == Intent.ACTION_VIEW) {
            try {
                // Deep link: the third and fourth path segments hold the folder and course ids
                val url: Uri = this.intent.data!!
                val paths = url.pathSegments
                // For a path like /a/b/12/34 the folder id is 12 and the course id 34; a
                // non-numeric segment throws, the catch only logs it, and no fragment is added.
                if (paths.size > 3) {
                    folderId = Integer.valueOf(paths[2])
                    courseId = Integer.valueOf(paths[3])
                    amount = -1
                    supportActionBar?.setTitle("")
                    showCourseFragment(folderId!!, courseId!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Only the presence of the extra counts here; its value is read below.
            val isDetailView = intent.hasExtra("PARAM_IS_DETAIL_VIEW")

            // All four extras are required; a null content model in the extras makes the !! below
            // throw.
            if (isDetailView && intent.hasExtra("PARAM_COURSE_ID") &&
                    intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_CONTENT_MODEL")) {
                amount = intent.getLongExtra("PARAM_AMOUNT", 0)
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                detailView = intent.getBooleanExtra("PARAM_IS_DETAIL_VIEW", false)
                contentModel = intent.getSerializableExtra("PARAM_CONTENT_MODEL") as ContentBaseModel?
                presenter.fetchCourseOverview(courseId!!, false)
                if (presenter.isStudent()) presenter.fetchCoupons(courseId!!)
                showContentFragment(courseId!!, contentModel!!)
                supportActionBar?.setTitle(intent.getStringExtra("PARAM_TITLE"))
            } else if (intent.hasExtra("PARAM_FOLDER_ID") && intent.hasExtra("PARAM_AMOUNT") &&
                    intent.hasExtra("PARAM_COURSE_ID")) {
                amount = intent.getLongExtra("PARAM_AMOUNT", 0)
                folderId = intent.getIntExtra("PARAM_FOLDER_ID", -1)
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                isFreeContent = intent.getIntExtra("PARAM_IS_FREE_CONTENT", -1)
                showCourseFragment(folderId!!, courseId!!, isFreeContent ?: -1)
                supportActionBar?.setTitle(intent.getStringExtra("PARAM_TITLE"))
                presenter.fetchCourseOverview(courseId!!, false)
                if (presenter.isStudent()) presenter.fetchCoupons(courseId!!)
            } else {
                showToast("Error loading, try again!!")
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // Routes the toolbar arrow through onBackPressed so its back-stack and task-root
                // handling applies.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun attachPresenters() {
        // Must run before any presenter call; onCreate calls this before reading the intent.
        activityComponent.inject(this)
        presenter.setView(this)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // setSupportActionBar must come before the !! access on the next line.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    // Every call pushes a back-stack entry, so backStackEntryCount equals the number of fragments
    // opened in this screen.
    fun showCourseFragment(folderId: Int, courseId: Int, isFreeContent: Int = -1) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            replace(R.id.frame_layout, ContentFragment.newInstance(folderId, courseId, isFreeContent), "ContentFragment")
            addToBackStack("ContentFragment")
            commit()
        }
    }

    fun showContentFragment(courseId: Int, baseContentModel: ContentBaseModel) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            replace(R.id.frame_layout, ContentFragment.newInstance(courseId, baseContentModel), "ContentFragment")
            addToBackStack("ContentFragment")
            commit()
        }
    }

    // Fragment callback for a tapped folder: updates the title and price, then pushes a new
    // fragment above the current one.
    override fun openFolder(folderId: Int, price: Long, courseId: Int, title: String) {
        supportActionBar!!.setTitle(title)
        this.amount = price
        showCourseFragment(folderId, courseId)
    }

    // The !! throws if the fragment passes a null content model.
    override fun openContent(courseId: Int, baseContentModel: ContentBaseModel?, price: Long, title: String) {
        supportActionBar!!.setTitle(title)
        this.amount = price
        showContentFragment(courseId, baseContentModel!!)
    }

    override fun closeActivity() {
        if (detailView == true) {
            finish()
        }
    }

    // Events from the fragment are ignored here.
    override fun onEvent(eventName: String, status: Boolean) {}

    override fun getCourseAmount(): Long {
        return amount
    }

    // Returns the same value as getCourseAmount, so it is never null.
    override fun getCoursePrice(): Long? {
        return amount
    }

    override fun onBackPressed() {
        // A count of 1 means only the first fragment is left. When this activity is the task root,
        // it opens OnlineBatchDetailActivity for the course before finishing instead of just
        // closing.
        if (supportFragmentManager.backStackEntryCount == 1) {
            if (isTaskRoot) {
                val intent: Intent = Intent(this, OnlineBatchDetailActivity::class.java)
                intent.putExtra("PARAM_COURSE_ID", courseId)
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onPurchaseCompleted() {
        // Lets the caller of this activity see RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    // Both redeem id and text must be present to mark the coupon applied; otherwise both are
    // blanked. A null model or data leaves the fields as they were.
    override fun onCouponsFetched(model: CourseCouponsModel?) {
        model?.getData()?.let { data ->
            val label = data.getLabel()
            couponCode = label?.getText();
            redemptionId = label?.getRedeemId();
            if (redemptionId != null && couponCode != null) {
                couponApplied = 1;
            } else {
                couponApplied = 0;
                redemptionId = "";
                couponCode = "";
            }
        }
    }

    // Any non-null states list builds the picker sheet without showing it; showBottomSheet shows
    // it later.
    override fun onOverviewFetched(model: GetOverviewModel.OverViewModel?, selectedCountry: GetOverviewModel.States) {
        this.selectedCountry = selectedCountry
        this.overviewModel = model
        model?.overViewCourseModel?.states.let { countries ->
            if (countries != null) {
                showStatePicker(countries)
            }
        }
        // The recommended flag is only recomputed for a preview course with a positive payable
        // amount. For example, isPreview YES, totalPayableAmount 500 and
        // isRecommendedCourseAvailable 1 give true; a missing metadata value counts as 0.
        model?.overViewCourseModel?.priceDetails?.let { priceDetails ->
            if (priceDetails.isPreview == Analytics.YesNo.YES.value) {
                if (priceDetails.totalPayableAmount > 0) {
                    this.hasRecommendedCourses =
                            (model.overViewCourseModel?.metadata?.isRecommendedCourseAvailable ?: 0) == 1
                }
            }
        }
    }

    // The order id comes back through onOrderCreated, which continues to payment.
    override fun onBuyNowClicked() {
        courseId?.let {
            presenter.createOrder(it, redemptionId, amount, couponCode, couponApplied, orderId)
        } ?: kotlin.run {
            showToast("Something went wrong")
        }
    }

    // Builds the picker dialog and stores it in bottomSheetDialog, replacing any earlier one;
    // nothing here shows it.
    fun showStatePicker(countries: ArrayList<GetOverviewModel.States>) {
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        bottomSheetDialog = BottomSheetDialog(this)
        val rvCountry: RecyclerView = view.findViewById(R.id.rv_country)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        val buttonDone: Button = view.findViewById(R.id.btn_bottom)
        val checkBox = view.findViewById<CheckBox>(R.id.cb_set_def)

        // Taps write selectedCountry directly, so a choice made before closing the sheet still
        // counts.
        val statePickerAdapter = StatePickerAdapter(countries, countries, selectedCountry, object : StatePickerAdapter.StateSelectListener {
            override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                selectedCountry = countryResponse
            }
        })
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            setAsDefault = isChecked
        }

        // With a non-empty state name, Done saves the checkbox value and creates an order. Without
        // one it only warns and closes the sheet.
        buttonDone.setOnClickListener {
            if (selectedCountry.name != "") {
                setAsDefault = checkBox.isChecked
                courseId?.let {
                    presenter.createOrder(it, redemptionId, amount, couponCode, couponApplied, orderId)
                } ?: kotlin.run {
                    showToast("Something went wrong")
                }
                bottomSheetDialog?.dismiss()
            } else {
                showToast("Select your state")
                bottomSheetDialog?.dismiss()
            }
        }
        // Vertical list, not reversed.
        rvCountry.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCountry.adapter = statePickerAdapter
        ivClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.setContentView(view)
    }

    override fun onOrderCreated(orderId: String?) {
        // Stored so later createOrder calls and the payment screen receive it.
        this.orderId = orderId
        proceedToPayment()
    }

    fun proceedToPayment() {
        // The recommended-courses path does not check the state name; it hands over the order,
        // coupon and state values and the overview serialized to JSON.
        if (hasRecommendedCourses) {
            val overview = Gson().toJson(overviewModel?.overViewCourseModel)
            startActivityForResult(Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedCountry.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", overview),
                    RC_RECOMMENDED_COURSES_ONLINE)
        } else {
            // The direct payment screen opens only with a named state; otherwise the user is
            // prompted to pick one.
            if (selectedCountry.name != "") {
                Analytics.logEvent(this, "Buy now click student")
                startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                        .putExtra("PARAM_AMOUNT", amount)
                        .putExtra("PARAM_ID", orderId)
                        .putExtra("PARAM_ID_LABEL", "orderId")
                        .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                        .putExtra("PARAM_COUPON_CODE", couponCode)
                        .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                        .putExtra("PARAM_COURSE_ID", courseId.toString())
                        .putExtra("PARAM_COURSE_NAME", overviewModel?.overViewCourseModel?.details?.name),
                        RC_ONLINE_BATCH_PAY)
            } else {
                showNoStateDialog()
            }
        }
    }

    // Uses its own local dialog, separate from the picker stored in the field.
    fun showNoStateDialog() {
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)
        val bottomSheetDialog = BottomSheetDialog(this)
        val tvSelectState = view.findViewById<TextView>(R.id.tv_select_state)

        bottomSheetDialog.setOnShowListener(NoStateSheetShowListener)
        tvSelectState.setOnClickListener {
            // Dismisses this prompt first, then opens the picker; if no picker was built,
            // showBottomSheet does nothing.
            bottomSheetDialog.dismiss()
            showBottomSheet()
        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    override fun showBottomSheet() {
        // Makes the picker open fully expanded each time it is shown.
        bottomSheetDialog?.setOnShowListener(StatePickerShowListener)
        bottomSheetDialog?.show()
    }

    // Finds the sheet's container view and sets its behavior to expanded.
    private object StatePickerShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            (dialog as BottomSheetDialog).findViewById<FrameLayout?>(R.id.design_bottom_sheet)?.let {
                val behavior = BottomSheetBehavior.from<View>(it)
                behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    private object NoStateSheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            (dialog as BottomSheetDialog).findViewById<FrameLayout?>(R.id.design_bottom_sheet)?.let {
                val behavior = BottomSheetBehavior.from<View>(it)
                behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful payment result is handled; any other result code is ignored.
        if (requestCode == RC_ONLINE_BATCH_PAY && resultCode == Activity.RESULT_OK) {
            val shouldSetAsDefaultState = isSetAsDefault()
            val selectedState = getCurrentCountry()
            courseId?.let {
                // The payment screen must return the order id and payment id, or this throws.
                data ?: throw NullPointerException()
                val orderId = data.getStringExtra("PARAM_ID") ?: throw NullPointerException()
                val razorpayId = data.getStringExtra("PARAM_RAZORPAY_ID") ?: throw NullPointerException()
                val amount = data.getLongExtra("PARAM_AMOUNT", 0)
                presenter.completePurchase(orderId, razorpayId, amount, shouldSetAsDefaultState, selectedState.name, selectedState.key,
                        couponApplied, redemptionId, couponCode)
                // Clears the order and coupon state so the next purchase starts fresh.
                this.orderId = null
                this.redemptionId = null
                this.couponCode = null
                this.couponApplied = 0
                this.hasRecommendedCourses = false
            }
        } else if (requestCode == RC_RECOMMENDED_COURSES_ONLINE && resultCode == Activity.RESULT_OK) {
            // A successful recommended-courses flow finishes this screen with RESULT_OK.
            onPurchaseCompleted()
        }
    }

    companion object {
        /**
         * Request codes that tell the payment screen's result apart from the recommended-courses
         * result in onActivityResult.
         */
        private const val RC_ONLINE_BATCH_PAY = 6009
        private const val RC_RECOMMENDED_COURSES_ONLINE = 3842
    }

}
