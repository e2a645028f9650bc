/*
 * Shows one course loaded by id and runs its purchase flow. onCreate takes the id from a deep link
 * or an extra and asks the presenter to fetch the course; results come back through the
 * CourseDetailView callbacks showCourseDetail and showNoConnection. showCourseDetail fills the
 * views and the batch list and stores purchased, totalPayableAmount and priceAfterDiscount, which
 * onBatchClicked later reads to pick the next screen and its extras. A payment result goes to
 * presenter.purchaseCourse; onCoursePurchased and a successful content result both restart this
 * activity with the purchased flag so the reload shows a success sheet.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ShareHelper
import co.valmera.app.utils.WebViewUtils
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_course_detail.*

class CourseDetailActivity : BaseActivity(), CourseDetailView, BatchAdapter.BatchClickListener {

    // Set from isPurchased on each showCourseDetail call; onBatchClicked uses it to choose between
    // the batch detail screen and the content preview.
    private var purchased = false
    // Assigned only in the not-purchased branch of showCourseDetail, so it stays 0 for a purchased
    // course and batch screens then receive 0 as PARAM_AMOUNT.
    private var totalPayableAmount: Long = 0L
    // Price minus discount, e.g. 1000 - 200 gives 800; set under the same rule as
    // totalPayableAmount and sent as PARAM_DISPLAY_AMOUNT.
    private var priceAfterDiscount: Float = 0f
    // Created empty in setupBatchList before any data arrives; showCourseDetail clears and refills
    // it.
    private var batchAdapter: BatchAdapter? = null
    // -1 marks "no usable id"; onCreate finishes the activity if it is still -1 after reading the
    // intent.
    private var courseId = -1

    // Filled by injectDependencies, so nothing in onCreate may touch it before that call.
    @Inject
    lateinit var presenter: CoursePresenter<CourseDetailView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)

        // Must run before the extra branch below, which calls presenter.isTutor, and before
        // fetchCourseDetail.
        injectDependencies()

        setupBatchList()

        // A VIEW intent wins over PARAM_COURSE_ID, and only the extra path logs an analytics
        // event.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            // Deep link: the course id is the third path segment
            val appLinkData = intent!!.data!!
            // A missing or non-numeric segment leaves the id at -1.
            val id = appLinkData.pathSegments.getOrNull(2)
            // For example, segments [course, detail, 42] give 42, while a third segment of "abc"
            // gives null from toIntOrNull and so -1.
            courseId = id?.toIntOrNull() ?: -1

        } else if (intent.hasExtra(PARAM_COURSE_ID)) {
            courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)

            if (presenter.isTutor()) {
                Analytics.logTutorEvent(this, "Course click tutor")
            } else {
                Analytics.logStudentEvent(this, "Course click student")
            }
        }

        // Catches a missing extra, a short or non-numeric link path, and an explicit -1 extra
        // alike.
        if (courseId == -1) {
            showToast("Error loading, try again!!")
            finish()
            return
        }

        presenter.fetchCourseDetail(courseId)
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    // Called from setupBatchList during onCreate, so the action bar exists before showCourseDetail
    // dereferences supportActionBar.
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupBatchList() {
        setupToolbar()

        // Lets the list scroll as part of nested_scroll_view instead of on its own.
        ViewCompat.setNestedScrollingEnabled(rv_batches, false)

        batchAdapter = BatchAdapter(this, ArrayList(), listener = this)
        rv_batches.adapter = batchAdapter
        rv_batches.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    // Reveals the content and purchase bar and hides the offline panel, then fills the cover,
    // description, validity, batches, price block, terms and share link.
    override fun showCourseDetail(courseDetail: CourseDetailModel?) {
        nested_scroll_view.visibility = View.VISIBLE
        ll_purchase.visibility = View.VISIBLE

        ll_no_connection.visibility = View.GONE

        // The extra is set only by the restarts in onCoursePurchased and onActivityResult, so the
        // success sheet appears on the reload that follows a purchase.
        if (intent.hasExtra(PARAM_COURSE_PURCHASED)) {
            showPurchaseSuccessSheet(courseDetail!!.name)
        }

        // With no thumbnail the cover gets a dark overlay and shows the course name as text over
        // the placeholder image.
        if (TextUtils.isEmpty(courseDetail?.thumbnail)) {
            layout_iv_cover.foreground = ColorDrawable(ContextCompat.getColor(this, R.color.shadow_black))
            tv_cover_course_name.visibility = View.VISIBLE
        } else {
            layout_iv_cover.foreground = null
            tv_cover_course_name.visibility = View.GONE
        }

        ImageLoader.loadImage(iv_course_cover, courseDetail?.thumbnail, R.drawable.course_placeholder)

        supportActionBar!!.setTitle(courseDetail?.name)
        tv_course_name.text = courseDetail?.name
        tv_cover_course_name.text = courseDetail?.name
        tv_course_desc.text = courseDetail?.description

        if (TextUtils.isEmpty(courseDetail?.description)) {
            tv_course_desc.visibility = View.GONE
        } else {
            tv_course_desc.visibility = View.VISIBLE
        }

        // The Read More link is shown only when the description view reports a trimmed length
        // below its full length, meaning there is text to expand.
        if (tv_course_desc.getTrimLength() < tv_course_desc.getOriginalLength()) {
            tv_read_more.visibility = View.VISIBLE
        } else {
            tv_read_more.visibility = View.GONE
        }

        if (tv_course_desc.isTrimmed()) {
            tv_read_more.text = "Read More"
        } else {
            tv_read_more.text = "Read Less"
        }

        // The label is flipped before toggle so that it names the action available after the
        // toggle.
        tv_read_more.setOnClickListener {
            if (tv_course_desc.isTrimmed()) {
                tv_read_more.text = "Read Less"
            } else {
                tv_read_more.text = "Read More"
            }
            tv_course_desc.toggle()
        }

        // Lifetime courses show fixed text; others show the expiry value followed by the label
        // that ShareHelper's expiry types map holds for expiryDateType.
        if (courseDetail != null && courseDetail.lifetime == Analytics.YesNo.YES.value) {
            tv_timings.text = "Lifetime"
        } else {
            tv_timings.text = String.format("%d %s", courseDetail?.expiryDateValue,
                    ShareHelper.getInstance().getExpiryTypes().get(courseDetail?.expiryDateType!!))
        }

        // From here courseDetail is non-null: the if branch checked it, and the else branch's !!
        // throws on null.
        tv_sub_courses_label.text = String.format("Sub Courses (%d)", courseDetail.batches!!.size)
        // Clearing first keeps repeated showCourseDetail calls from stacking duplicate batches.
        batchAdapter!!.clearBatches()
        batchAdapter!!.addBatches(courseDetail.batches!!)

        // A student who bought the course sees the payment summary; other user types see the price
        // breakdown with the buy bar hidden.
        if (courseDetail.isPurchased == Analytics.YesNo.YES.value) {
            purchased = true

            if (presenter.getUserType() == Analytics.UserType2.STUDENT.value) {
                ll_payment_summary.visibility = View.VISIBLE
                ll_un_purchased.visibility = View.GONE
                ll_purchase.visibility = View.GONE
                // %.0f prints no decimals, so a price of 1000 with a discount of 250 shows the
                // rupee symbol, then 750/-.
                tv_amount_paid.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol),
                        courseDetail.price - courseDetail.discount)

                // Reformats receiptDate from one resource date pattern to the day-month-year
                // pattern.
                tv_date_purchased.text = DateUtils.convertDateFormat(courseDetail.receiptDate,
                        getString(R.string.date_format_Z_gmt), getString(R.string.date_format_date_month_year))

                // The receipt URL is captured from this load, and onPermissionResult re-triggers
                // this same listener.
                ll_download_receipt.setOnClickListener {
                    downloadReceipt(courseDetail.receiptUrl)
                }
            } else {
                ll_payment_summary.visibility = View.GONE
                ll_un_purchased.visibility = View.VISIBLE
                ll_purchase.visibility = View.GONE

                tv_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), courseDetail.price)
                tv_discount.text = String.format("-%s %.0f/-", getString(R.string.rupee_symbol), courseDetail.discount)
                tv_final_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol),
                        courseDetail.price - courseDetail.discount)
            }
        } else {
            purchased = false
            ll_payment_summary.visibility = View.GONE
            ll_un_purchased.visibility = View.VISIBLE
            ll_purchase.visibility = View.VISIBLE

            tv_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), courseDetail.price)
            tv_discount.text = String.format("-%s %.0f/-", getString(R.string.rupee_symbol), courseDetail.discount)
            tv_final_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol),
                    courseDetail.price - courseDetail.discount)

            // The button shows the discounted price, but PARAM_AMOUNT carries totalPayableAmount
            // from the model.
            btn_purchase.text = String.format("Buy now for %s%.0f/-", getString(R.string.rupee_symbol), courseDetail.price - courseDetail.discount)
            btn_purchase.setOnClickListener {
                Analytics.logStudentEvent(this, "Buy now click student")
                // Handled in onActivityResult under REQUEST_CODE_PAY.
                startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                        .putExtra("PARAM_AMOUNT", courseDetail.totalPayableAmount)
                        .putExtra("PARAM_ID", courseId.toString())
                        .putExtra("PARAM_ID_LABEL", "courseId")
                        .putExtra("PARAM_COURSE_ID", courseDetail.id.toString())
                        .putExtra("PARAM_COURSE_NAME", courseDetail.name),
                        REQUEST_CODE_PAY)
            }
            // Stored for onBatchClicked, which passes both values on to ContentActivity.
            totalPayableAmount = courseDetail.totalPayableAmount
            priceAfterDiscount = courseDetail.price - courseDetail.discount
        }

        showTermsAndConditions(courseDetail.tncUrl)

        // Hidden when there is no share URL, so the click handler below can run only when one is
        // set.
        if (TextUtils.isEmpty(courseDetail.shareUrl)) {
            ll_share_course.visibility = View.GONE
        } else {
            ll_share_course.visibility = View.VISIBLE
        }

        ll_share_course.setOnClickListener {
            if (presenter.isStudent()) {
                Analytics.logStudentEvent(this, "Share course click student")
            } else if (presenter.isTutor()) {
                Analytics.logTutorEvent(this, "Share course click tutor")
            }

            ShareHelper.getInstance().share(this, courseDetail.shareUrl!!, null)
        }
    }

    // Empty URL: a toast and nothing else. With storage permission it starts the download service
    // with the URL in a nested bundle. Without it, it requests permission and onPermissionResult
    // replays the download click.
    private fun downloadReceipt(receiptUrl: String?) {
        if (TextUtils.isEmpty(receiptUrl)) {
            showToast("Receipt not generated yet!!")
            return
        }

        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val bundle = Bundle()
            bundle.putString("param_download_url", receiptUrl)
            startService(Intent(this, DownloadPaymentReceiptService::class.java)
                    .putExtra("param_bundle", bundle))
            showToast("Receipt is being downloaded!!\nCheck notification")
        } else {
            val permissions = presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            askPermissions(REQUEST_CODE_STORAGE, *permissions)
        }
    }

    // Hides the terms text when there is no URL; otherwise it makes one range of the string
    // resource a link that opens the URL in a web view.
    private fun showTermsAndConditions(url: String?) {
        if (TextUtils.isEmpty(url)) {
            tv_t_c.visibility = View.GONE
        } else {
            tv_t_c.visibility = View.VISIBLE
            try {
                val span = SpannableString(getString(R.string.video_store_t_c))
                // The span covers characters 45 to 69 of the resource string; setSpan throws if
                // the string is shorter, and the catch then leaves tv_t_c's text unchanged.
                span.setSpan(object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        WebViewUtils.openWebView(this@CourseDetailActivity, url)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = true
                        ds.color = ContextCompat.getColor(this@CourseDetailActivity, R.color.link)
                    }
                }, 45, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_t_c.text = span
                // A ClickableSpan only gets taps with LinkMovementMethod set; the transparent
                // highlight removes the pressed background.
                tv_t_c.movementMethod = LinkMovementMethod.getInstance()
                tv_t_c.highlightColor = Color.TRANSPARENT
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Starts a fresh instance with the purchased flag instead of updating in place, so the course
    // reloads from the presenter and the success sheet shows.
    override fun onCoursePurchased() {
        Analytics.logStudentEvent(this, "Course purchased")

        startActivity(Intent(this, CourseDetailActivity::class.java)
                .putExtra(PARAM_COURSE_ID, courseId)
                .putExtra(PARAM_COURSE_PURCHASED, true))

        finish()
    }

    // Swaps the content and purchase bar for the offline panel with the given message.
    override fun showNoConnection(message: String) {
        nested_scroll_view.visibility = View.GONE
        ll_purchase.visibility = View.GONE

        ll_no_connection.visibility = View.VISIBLE
        tv_no_connection_msg.text = message
    }

    // Buyers open the batch detail screen. Others get a content preview, started for a result so a
    // purchase made there reloads this screen.
    override fun onBatchClicked(courseDetailBatchModel: CourseDetailModel.CourseDetailBatchModel) {
        if (purchased) {
            startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                    .putExtra("PARAM_FOLDER_ID", -1)
                    .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                    .putExtra("PARAM_BATCH_NAME", courseDetailBatchModel.name)
                    .putExtra("PARAM_AMOUNT", totalPayableAmount)
                    .putExtra("PARAM_COURSE_ID", courseId))
        } else {
            startActivityForResult(Intent(this, ContentActivity::class.java)
                    .putExtra("PARAM_FOLDER_ID", -1)
                    .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                    .putExtra("PARAM_IS_PURCHASED", false)
                    .putExtra("PARAM_AMOUNT", totalPayableAmount)
                    .putExtra("PARAM_TITLE", courseDetailBatchModel.name)
                    .putExtra("PARAM_DISPLAY_AMOUNT", priceAfterDiscount)
                    .putExtra("PARAM_COURSE_ID", courseId), REQUEST_CODE_CONTENT)
        }
    }

    // A paid result forwards the payment id and the amount returned by the pay screen to
    // purchaseCourse. A content result restarts the screen the same way onCoursePurchased does.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            presenter.purchaseCourse(courseId, data!!.getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID),
                    data.getLongExtra("PARAM_AMOUNT", 0L))
        } else if (requestCode == REQUEST_CODE_CONTENT && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, CourseDetailActivity::class.java)
                    .putExtra(PARAM_COURSE_ID, courseId)
                    .putExtra(PARAM_COURSE_PURCHASED, true))

            finish()
        }
    }

    // Shows the course name in a bottom sheet; both of its buttons only dismiss it.
    private fun showPurchaseSuccessSheet(courseName: String?) {
        val sheetDialog = BottomSheetDialog(this)
        val bottomSheet = layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)

        val tvCourseName: TextView = bottomSheet.findViewById(R.id.tv_course_name)
        val btnSheetCourse: Button = bottomSheet.findViewById(R.id.btn_sheet_course)
        val tvLater: TextView = bottomSheet.findViewById(R.id.tv_check_later)

        tvCourseName.text = courseName

        btnSheetCourse.setOnClickListener {
            sheetDialog.dismiss()
        }

        tvLater.setOnClickListener {
            sheetDialog.dismiss()
        }

        sheetDialog.setContentView(bottomSheet)
        sheetDialog.show()
    }

    // When this is the only activity in the task, as when it was opened from a link, back goes to
    // the login landing screen instead of leaving the app.
    override fun onBackPressed() {
        if (isTaskRoot) {
            startActivity(Intent(this, LoginLandingActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    // Returns null; the injected presenter is attached and detached by this class in
    // injectDependencies and onDestroy.
    override fun getPresenter(): BasePresenter<*>? {
        return null
    }

    // The toolbar up arrow follows the same path as the back button.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Any result except a denied storage request, including other request codes, replays the
    // receipt click, which checks permission again before downloading.
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (requestCode == REQUEST_CODE_STORAGE && !isGranted) {
            showToast("Storage permission required for downloading receipt !!")
        } else {
            ll_download_receipt.performClick()
        }
    }

    // The three request codes differ, so onActivityResult and onPermissionResult can tell their
    // results apart.
    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_COURSE_PURCHASED = "PARAM_COURSE_PURCHASED"
        private const val REQUEST_CODE_STORAGE = 69
        private const val REQUEST_CODE_CONTENT = 6008
        private const val REQUEST_CODE_PAY = 6009
    }
}
