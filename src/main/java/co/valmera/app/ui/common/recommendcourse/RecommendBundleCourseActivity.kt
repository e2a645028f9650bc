/*
 * Lets the user add bundled courses to a course chosen earlier, shows price details from coupon
 * data, and hands payment off to CommonOnlinePayActivity. onCreate reads the intent extras,
 * including a JSON overview model parsed with Gson, then injects and attaches the presenter,
 * builds the lists and the state picker, and asks the presenter for coupons and bundle data. The
 * presenter answers through the BundleCourseView callbacks: coupons set the button text and
 * amount, bundle data refreshes the course list, and a created order starts payment. Payment needs
 * a state; without one, a sheet leads into the state picker. A successful payment result is passed
 * to presenter.createOrder, and any other result closes the screen.
 */
package co.valmera.app.ui.common.recommendcourse

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.gca.R

import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import javax.inject.Inject

import app.analytics.EventTracker3
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.bundle.BundleCoursePresenter
import co.valmera.app.ui.common.bundle.BundleCourseView
import co.valmera.app.ui.common.bundle.adapters.CourseListAdapter
import co.valmera.app.ui.common.bundle.adapters.PriceListAdapter
import app.ui.coupons.StatePickerAdapter
import co.valmera.app.utils.ImageLoader

class RecommendBundleCourseActivity : BaseActivity(), BundleCourseView, CourseListAdapter.BundleSelectionListener {

    /**
     * Amount sent to payment and submission, taken from the coupon submit button's value; while it
     * is still null, payment receives 0.
     */
    private var amount: Long?=null
    /**
     * State passed in by the caller, or empty if the extra is absent; when not blank it satisfies
     * the state check and takes priority over selectedState after payment.
     */
    private var stateName: String = ""
    private var setAsDefault: Boolean = false
    private var couponCode: String?=null
    /**
     * Coupon flag from the intent, 0 by default, passed unchanged to payment, submission and order
     * creation.
     */
    private var couponApplied: Int = 0
    private var redemptionId: String?=null
    /**
     * Starts as a new States object instead of null, so setupStatePicker can hand it to the
     * adapter with !!; the picker and onStateSelected replace it.
     */
    var selectedState: GetOverviewModel.States? = GetOverviewModel.States()
    /**
     * Built once by setupStatePicker and only shown later; it stays null when the overview has no
     * states, and then showStateDialog does nothing.
     */
    private var stateDialog: BottomSheetDialog? = null
    private var courseDetail: GetOverviewModel.OverviewCourseDetailModel? = null
    private var priceAdapter: PriceListAdapter? = null
    private var courseAdapter: CourseListAdapter? = null
    /**
     * Parsed from the COURSE_OVERVIEW_MODEL extra; the selected-course card, course adapter and
     * state picker all read it.
     */
    private var overviewModel: GetOverviewModel.OverViewCourseModel? = null
    /**
     * Comes from the intent at first and is replaced by each onOrderCreated callback.
     */
    private var orderId: String? = null
    /**
     * Always assigned in readIntentExtras, with 0 when the extra is missing, so toString() gives
     * "0" rather than "null".
     */
    private var courseId: Int? = null

    @Inject
    lateinit var presenter: BundleCoursePresenter<BundleCourseView>


    override fun getActivityComponent(): ActivityComponent? =
        null

    /**
     * The order of the steps matters: the extras must be read before the views and picker use
     * overviewModel, and the presenter must be injected before its first call, because using the
     * lateinit property earlier throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitvity_recommend_bundle_course)
        // Read course, order and coupon details from the intent extras
        readIntentExtras()
        // Setup RecyclerView, presenter, and other UI components
        setupPresenter()
        setupViews()
        presenter.loadBundle()
        setupStatePicker()
        setupBottomButton()
        presenter.fetchCoupons(courseId.toString())
        // A null selection asks for the initial bundle data before the user has picked anything.
        presenter.fetchBundleData(courseId.toString(), null)


    }

    /**
     * The course adapter receives overviewModel here, so this must run after readIntentExtras.
     */
    private fun setupViews() {
        // Setup toolbar, selected course card and both lists
        setupToolbar()
        populateSelectedCourse()
        findViewById<RecyclerView>(R.id.rv_courseList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        courseAdapter = CourseListAdapter(this, overviewModel)
        findViewById<RecyclerView>(R.id.rv_courseList).adapter = courseAdapter
        findViewById<RecyclerView>(R.id.rv_priceList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        priceAdapter = PriceListAdapter()
        findViewById<RecyclerView>(R.id.rv_priceList).adapter = priceAdapter


    }

    /**
     * If the label or its submit button is missing, the bottom button keeps its current text and
     * amount keeps its previous value.
     */
    override fun onCouponsLoaded(model: CourseCouponsModel?) {
        // Only the first coupon's price details are shown. An empty coupon list shows no prices.
        val list = model?.data?.couponsList?.firstOrNull()?.priceDetails
        list?.let { priceAdapter?.setPrices(it) }
        val label = model?.data?.label
        label?.let {
            val buttonModel = it.submitButton
            buttonModel?.let { btnModel->
                val button = findViewById<Button>(R.id.btn_bottom)
                button.text = btnModel.text
                amount = btnModel.value
            }
        }
    }

    /**
     * The adapter's selection is cleared before payment starts, so the list is reset whatever
     * happens in the payment screen.
     */
    override fun onPricingChanged() {
        courseAdapter?.clearSelection() // Reset UI
        startPayment()
    }

    /**
     * Each change sends the full current set of ids, and the reply arrives in onBundleDataLoaded.
     */
    override fun onSelectedCoursesChanged(selectedCourses: HashSet<Int>) {
        presenter.fetchBundleData(courseId.toString(), selectedCourses)

    }

    override fun onStateSelected(states: GetOverviewModel.States?) {
        selectedState = states

    }

    override fun onBundleDataLoaded(bundleDataModel: BaseBundleModel) {
        updateCourseAdapter(bundleDataModel)
    }

    private fun updateCourseAdapter(newData: BaseBundleModel) {
        courseAdapter?.setBundleData(newData)
    }


    /**
     * For example, if the selected state's name is "" and stateName is "  ", the trimmed value is
     * blank, so the no-state sheet opens and no payment starts. A non-blank stateName from the
     * intent skips this check.
     */
    private fun startPayment() {
        if (selectedState?.name == "" && stateName.trim().isBlank()) {
            showNoStateSheet()
            return
        }
        // Tracking runs inside try so that a failure in analytics cannot stop the payment launch.
        try {
            val eventName = "Bundling buy click"
            val bundles = hashMapOf<String, Any>()
            bundles["ACTION"] = eventName
            // When no coupon code exists, Kotlin's toString on null records the text "null".
            bundles["couponCode"] = couponCode.toString()
            EventTracker3.AnalyticsHelper.track(this, bundles )
        }catch (e: Exception){

        }

        // Request code 6009 is the one onActivityResult checks to detect a returning payment.
        startActivityForResult(
            Intent(
                this,
                CommonOnlinePayActivity::class.java
            )
                .putExtra("PARAM_AMOUNT", amount?:0L)
                .putExtra("PARAM_ID", orderId)
                .putExtra("PARAM_ID_LABEL", "orderId")
                .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                .putExtra("PARAM_COUPON_CODE", couponCode)
                .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                .putExtra("PARAM_COURSE_ID", courseId.toString())
                .putExtra("PARAM_COURSE_NAME", overviewModel?.details?.name),
            6009
        )
    }

    /**
     * The new order id is stored before startPayment so that it is included in the payment extras.
     */
    override fun onOrderCreated(orderId: String, response: String) {
        this.orderId = orderId
        startPayment()
    }




    /**
     * A HashSet holds the base course first; if the adapter also returns that id, it is kept only
     * once.
     */
    private fun submitCourseSelection() {
        val list = HashSet<Int?>()
        list.add(courseId)
        courseAdapter?.getSelectedIds()?.let { list.addAll(it) }
        presenter.submitCourses(list, orderId, redemptionId, amount, couponCode, couponApplied)

    }

    /**
     * Returns without showing anything when the overview has no states, so in that case
     * startPayment ends silently. A new sheet is built on each call, and its button opens the
     * picker that setupStatePicker prepared.
     */
    private fun showNoStateSheet() {
        if (overviewModel?.states == null) {
            return
        }
        val dialogView = layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)
        val stateDialog = BottomSheetDialog(this)
        dialogView.findViewById<TextView>(R.id.tv_select_state).setOnClickListener {
            stateDialog.dismiss()
            showStateDialog()
        }


        stateDialog.setContentView(dialogView)
        stateDialog.show()

    }

    /**
     * Reports RESULT_OK to the activity that started this screen.
     */
    override fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }
    /**
     * Missing extras fall back to 0 for the ints and empty for the state; the other strings stay
     * null.
     */
    private fun readIntentExtras() {
        val intent: Intent = intent
        courseId = intent.getIntExtra("COURSE_ID", 0)
        orderId = intent.getStringExtra("ORDER_ID")
        couponApplied = intent.getIntExtra("PARAM_IS_COUPON_APPLIED", 0)
        redemptionId = intent.getStringExtra("PARAM_REDEMPTION_ID")
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        stateName = intent.getStringExtra("PARAM_STATE") ?: ""

        var overviewString = intent.getStringExtra("COURSE_OVERVIEW_MODEL")
        overviewModel = Gson().fromJson<GetOverviewModel.OverViewCourseModel>(overviewString,
            object : TypeToken<GetOverviewModel.OverViewCourseModel>() {}.type)
        courseDetail = overviewModel?.details
    }

    /**
     * Values that mark "none" hide their views: a totalAmount of -1 hides the struck price, and a
     * discount of 0f hides the percent text. A null tag makes the label triangle INVISIBLE, so it
     * still takes up its layout space.
     */
    private fun populateSelectedCourse() {
        findViewById<LinearLayout>(R.id.ll_subheading).visibility = View.GONE
        // Section header
        findViewById<View>(R.id.sectionItem)?.apply {
            findViewById<TextView>(R.id.textView)?.text =
                "SELECTED COURSE"
            findViewById<TextView>(R.id.tvEmblem)?.visibility = View.GONE
        }

        // Populate selected course details
        findViewById<View>(R.id.selectedCourse).apply {
            findViewById<TextView>(R.id.heading)?.text =
                courseDetail?.name
            findViewById<TextView>(R.id.tv_subheading)?.text =
                courseDetail?.description
            findViewById<TextView>(R.id.tv_emblem_text)?.text =
                courseDetail?.label?.text
            // For a coursePrice of 499, this shows the rupee symbol string, a space, then "499/-".
            findViewById<TextView>(R.id.tv_price_text)?.text = "${getString(R.string.rupee_symbol)} ${overviewModel?.priceDetails?.coursePrice}/-"

            if(overviewModel?.priceDetails?.totalAmount == -1L){
                findViewById<TextView>(R.id.tv_striked_price_text)?.visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_striked_price_text)?.text = "${overviewModel?.priceDetails?.totalAmount}"
            }

            if (courseDetail?.discount == 0f) {
                findViewById<TextView>(R.id.tv_off_percent_text).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_off_percent_text)?.text =
                    "${courseDetail?.discount}"
            }
            val tag = courseDetail?.tag
            if (tag != null) {
                findViewById<TextView>(R.id.tv_left_label)?.text =
                    tag.text
            } else {
                findViewById<ImageView>(R.id.iv_left_label_triangle).visibility =
                    View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_course_cart_status).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_course_cart_status).visibility = View.GONE

            ImageLoader.loadImage(
                findViewById<RoundedImageView>(R.id.img_Thumbnail),
                courseDetail?.thumbnail, R.drawable.course_placeholder
            )
            ImageLoader.loadImage(
                findViewById<ImageView>(R.id.img_subheading_icon),
                courseDetail?.label?.iconUrl, R.drawable.course_placeholder
            )

        }
    }

    /**
     * Pressing the bottom button sends the selection to the presenter; it does not start payment
     * directly.
     */
    private fun setupBottomButton() {
        findViewById<Button>(R.id.btn_bottom).setOnClickListener {
            submitCourseSelection()
        }
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Builds the picker without showing it. The early return means states was non-null when
     * checked, and the same list is given as both adapter arguments.
     */
    private fun setupStatePicker() {
        if (overviewModel?.states == null) return

        val dialogView = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        stateDialog = BottomSheetDialog(this)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_country)
        val closeButton = dialogView.findViewById<ImageView>(R.id.iv_close)
        val bottomButton = dialogView.findViewById<Button>(R.id.btn_bottom)
        val cbSetDef = dialogView.findViewById<CheckBox>(R.id.cb_set_def)
        val stateAdapter = StatePickerAdapter(overviewModel?.states!!, overviewModel?.states!!, selectedState!!, object : StatePickerAdapter.StateSelectListener {
            override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                selectedState = countryResponse
            }
        })

        cbSetDef.setOnCheckedChangeListener { buttonView, isChecked ->
            setAsDefault = isChecked
        }

        // Confirming closes the sheet and retries payment, which checks the state again.
        bottomButton.setOnClickListener {
            stateDialog?.dismiss()
            startPayment()
        }

        // Set up the RecyclerView with the data
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = stateAdapter

        closeButton.setOnClickListener {
            stateDialog?.dismiss()
        }

        stateDialog?.setContentView(dialogView)
    }


    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Purchase Course"

    }

    /**
     * The toolbar's home arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showStateDialog() {
        // Show the state picker dialog
        stateDialog?.show()
    }

    /**
     * A null data intent leads to the run branch and finishes. An OK result for 6009 creates the
     * order from the stored orderId, the payment id returned in the result and the returned
     * amount. Every other combination just finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val amount = data?.getLongExtra("PARAM_AMOUNT", 0)
        amount?.let {
            val stateName1 = selectedState?.name

            // Prefer the state passed in the intent, otherwise use the selected state
            val state = if (stateName.isNotBlank()) stateName else stateName1

            // Handle the result based on the request code and result code
            when {
                requestCode == 6009 && resultCode == RESULT_OK -> {
                    presenter.createOrder(orderId!!, data!!.getStringExtra("PARAM_RAZORPAY_ID")!!, it, state, couponApplied, redemptionId, couponCode)
                }
                else -> {
                   finish()
                }
            }
        }?: run {
            finish()
        }
    }


}
