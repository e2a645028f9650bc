/*
 * Shows one course's detail page as a swipeable tab pager, and runs the purchase flow and the
 * tutor's course actions around it. onCreate takes the course id from a deep link's path or from
 * intent extras, injects the presenter and asks it for the overview and the course. The
 * BatchDetailView overrides take the answers: they store the metadata, rebuild the options and
 * state-picker sheets, and build the toolbar and tabs. A purchase runs onBuyNowClicked →
 * createOrder → onOrderCreated → startPurchaseFlow → a child screen, and onActivityResult then
 * verifies the payment and clears the order and coupon state. The nested listener classes reach
 * back into the activity for its id, name, metadata, options dialog and presenter.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity
import co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity
import co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity
import co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_online_batch_detail.*
import app.analytics.AnalyticsHelper
import app.analytics.facebook.FacebookEventLogger
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.live.LiveClassesFragment
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.ui.common.store.course.BatchDetailPresenter
import co.valmera.app.ui.common.store.course.BatchDetailView
import co.valmera.app.ui.common.videostore.batchdetail.content.ContentFragment
import app.ui.coupons.CouponsFragment
import app.ui.coupons.StatePickerAdapter
import co.valmera.app.ui.common.store.course.updates.UpdatesFragment
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import co.valmera.app.ui.common.utils.StringUtils
import co.valmera.app.utils.events.CoursePurchaseEvent
import org.json.JSONException
import org.json.JSONObject
import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.HashMap

/**
 * [OnlineBatchDetailActivity] is the class for viewing course detail view for both tutors and students.
 * It mostly contains data in a view pager horizontally scrolling with sections under action bar.
 * Course common operations like edit, publish, delete and course share.
 */
class OnlineBatchDetailActivity : BaseActivity(), BatchDetailView, CouponsFragment.CouponsListener,
    ContentFragment.ContentListener, AnnouncementHistoryFragment.AnnouncementListener,
    HomeworkFragment.HomeworkListener, StudentsFragment.StudentsFragmentListener, UpdatesFragment.UpdatesListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     * REQ_CODE_PRIVATE_COURSE_PAYMENT and REQ_CODE_RECOMMEND_COURSE hold the same value, 3842. So
     * a RESULT_OK from the bundle screen started in startPurchaseFlow lands in the private-payment
     * branch and relaunches the page as purchased. The announcement preview (765) and settings
     * (69) requests use literals instead of constants.
     */
    companion object {
        private const val REQ_CODE_EDIT_COURSE = 1875
        private const val REQ_CODE_CONTENT = 6008
        private const val REQ_CODE_UPDATE_SHARED_PERM = 12323
        private const val REQ_CODE_PRIVATE_COURSE_PAYMENT = 3842
        private const val REQ_CODE_RECOMMEND_COURSE = 3842
        private const val REQ_CODE_VERIFY_PAYMENT = 6009

    }

    /**
     * Coupon and order state for the purchase under way. redemptionId and couponCode arrive
     * through setRedemptionId and setCouponInfo, and orderId through onOrderCreated. All three go
     * into createOrder and the payment screens, and onActivityResult sets them back to null after
     * a verified payment, so the next purchase starts a fresh order.
     */
    private var redemptionId: String? = null
    private var couponCode: String? = null
    private var orderId: String? = null

    /**
     * Each tab fragment is either found again in the fragment manager after recreation or created
     * by its setup*Tab method. It stays null when its tab is not built, which is why every use
     * goes through ?.
     */
    private var pagerAdapter: BatchDetailsPagerAdapter? = null
    private var overviewFragment: CouponsFragment? = null
    private var contentFragment: ContentFragment? = null
    private var studentsFragment: BatchStudentFragment? = null
    private var announcementFragment: AnnouncementHistoryFragment? = null
    private var updatesFragment: UpdatesFragment? = null
    private var liveFragment: LiveClassesFragment? = null
    /**
     * Both are filled only by setOverview. Until then the menu is empty, the options sheet and
     * state picker are not built, and the share button does nothing.
     */
    private var overviewModel: GetOverviewModel.OverViewModel? = null
    private var metaData: GetOverviewModel.MetaData? = null
    /**
     * Tab list from the presenter, sorted in place. While it is null, setupViewPager builds the
     * default content, announcements and students tabs.
     */
    private var batchTabsSettings: BatchTabsOrderSettings? = null

    private var courseName: String? = null
    /**
     * Stays -1 until onCreate reads it from the deep link or from PARAM_COURSE_ID. Every presenter
     * request and every child screen is keyed by it.
     */
    private var courseId: Int = -1
    /**
     * Handed to ContentFragment.newInstance as the folder to open; no code here changes it from
     * -1.
     */
    private var parentFolderId = -1
    /**
     * The price, set through setAmount. It goes to createOrder and the payment screen, and
     * getPaymentAmount returns it (null before the first setAmount).
     */
    private var amount: Long? = null
    /**
     * Once trackCourseEvent is called with hasCoupon true, this stays true for the activity's
     * life, and every later event reports hasCoupon as YES.
     */
    private var isCoursePurchased = false
    private var hasRecommendedCourses = false
    /**
     * Comes from PARAM_COURSE_PURCHASED, which relaunchAfterPurchase sets to true. It makes
     * setupScreen show the payment-success sheet and is passed to the overview fragment.
     */
    private var isPurchasedOnEntry = false
    private var courseOptionsDialog: BottomSheetDialog? = null
    /**
     * Coupon flag from setCouponInfo, 0 when no coupon is applied; reset to 0 after a verified
     * payment.
     */
    private var couponAppliedFlag = 0
    /**
     * Mirrors the state picker's "set default" checkbox and is sent with verifyPayment.
     */
    private var isDefaultState = false
    /**
     * True only while the selected page's fragment is a HomeworkFragment; read through
     * isSurveyShown.
     */
    private var isSurveyEnabled = false
    private var statePickerDialog: BottomSheetDialog? = null
    /**
     * Chosen in the state picker. startPurchaseFlow and SetDefaultClickListener count a non-empty
     * name as a choice, and verifyPayment gets its name and key.
     */
    private var selectedState: GetOverviewModel.States = GetOverviewModel.States()

    /**
     * Injected by initPresenter, which onCreate calls before its first presenter use. The JvmName
     * gives the property's getter another JVM name, so it does not clash with the getPresenter
     * override further down.
     */
    @Inject
    @get:JvmName("getBatchDetailPresenter")
    lateinit var presenter: BatchDetailPresenter<BatchDetailView>

    /**
     * Registered in onStart and removed in onStop, so content reloads happen only while the page
     * is visible. The action check repeats what the IntentFilter already ensures.
     */
    private val contentRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val intentAction = intent?.action ?: ""

            if (intentAction.equals("INTENT_FILTER_REFRESH_CONTENT")) {
                contentFragment?.loadData()
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so announcements posted while the page is
     * in the background still reach the tab. The item is passed on even when the extra is missing.
     */
    private val announcementReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val item = intent.getParcelableExtra<NoticeHistoryItem>("param_new_announcement")
            announcementFragment?.addNewAnnouncement(item)
        }
    }

    private val surveyStatusKey = "survey_status"
    private val htmlKey = "html"
    private val collectorClosedKey = "collector_closed"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_detail)
        // Injection must come before the login and tutor checks below, since they call the
        // presenter.
        initPresenter()
        // Deep-link route. For a path whose segments are [s0, s1, "123", "student"], courseId
        // becomes 123 and PARAM_TAB becomes "student", which setupViewPager maps to the STUDENTS
        // tab.
        if (intent?.action != null && intent?.action == Intent.ACTION_VIEW) {
            try {
                // Only a user who is neither logged in nor a tutor is sent to login; any other
                // user carries on to the link.
                if (!presenter.isLoggedIn() && !presenter.isTutor()) {
                    startActivity(Intent(this@OnlineBatchDetailActivity, LoginLandingActivity::class.java))
                    finish()
                } else {
                    // Missing data, fewer than three segments or a non-numeric id throw here and
                    // end in the catch below: an error is shown and the activity closes.
                    val uri = intent!!.data!!
                    val pathArr = uri.pathSegments
                    val courseId = pathArr[2]
                    this.courseId = Integer.parseInt(courseId)
                    if (pathArr.size > 3) {
                        val tabType = pathArr[3]
                        // Written back into the launching intent, so setupViewPager reads the tab
                        // the same way as a PARAM_TAB extra from an ordinary launch.
                        intent.putExtra("PARAM_TAB", tabType)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                showError("Error loading!!")
                finish()
                return
            }

        } else {
            // An ordinary launch must carry PARAM_COURSE_ID. The name and purchased flag are
            // optional, and the purchased flag defaults to false.
            if (!intent.hasExtra("PARAM_COURSE_ID")) {
                showError("Error loading, please try again!!")
                finish()
            } else {
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                courseName = intent.getStringExtra("PARAM_COURSE_NAME")
                isPurchasedOnEntry = intent.getBooleanExtra("PARAM_COURSE_PURCHASED", false)
                if (presenter.isTutor()) {
                    Analytics.logEvent(this, "Course click tutor")
                } else {
                    Analytics.logEventWithType(this@OnlineBatchDetailActivity, "Course click student")
                }
            }
        }
        // Both requests go out on every creation. Their answers arrive through setOverview and the
        // tab-setting callbacks, which build the sheets and the pager.
        presenter.loadOverview(this, courseId.toString())
        presenter.fetchCourse(courseId)
        LocalBroadcastManager.getInstance(this).registerReceiver(announcementReceiver, IntentFilter("announcement_broadcast_event"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(announcementReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // Shown only when the menu was inflated, that is when metaData.canEditCourse is 1 (see
            // onCreateOptionsMenu).
            R.id.option_1 -> {
                Analytics.logEvent(this@OnlineBatchDetailActivity, "Online batch settings click")
                // The online batch's code is the course's id; a deleted course answers 70 (request 69, below).
                startActivityForResult(Intent(this, OnlineBatchSettingsActivity::class.java).putExtra("PARAM_BATCH_CODE", courseId.toString()), 69)
                return true
            }
            R.id.option_faculties -> {
                // Here the key is lower case "param_course_id", unlike the PARAM_COURSE_ID used
                // for this activity's own launches.
                startActivity(Intent(this, StoreFacultiesActivity::class.java).putExtra("param_course_id", courseId))
                return true
            }
            R.id.option_recommend -> {
                // An unknown course name is passed as an empty string. The two nulls are the
                // optional arguments of RecommendCourseActivity.createIntent.
                startActivity(RecommendCourseActivity.createIntent(this, courseId, courseName ?: "", null, null))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /** The course's tutor (who may edit it) has its settings, faculties and recommending in the menu. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Runs again after setOverview calls invalidateOptionsMenu. Before the overview arrives,
        // metaData is null and the menu stays empty.
        if (metaData?.canEditCourse == 1) menuInflater.inflate(R.menu.menu_online_course, menu)
        return true
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(contentRefreshReceiver, IntentFilter("INTENT_FILTER_REFRESH_CONTENT"))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contentRefreshReceiver)
    }

    override fun isFragmentActive() = true

    override fun setShareEnabled(flag: Boolean) {
    }

    /**
     * Runs on every overview response. It rebuilds the options sheet and state picker from the new
     * model and refreshes the menu. The iv_info rule here is the same as at the end of
     * setupViewPager, so the icon is right whichever of the two runs last.
     */
    override fun setOverview(metaData: GetOverviewModel.MetaData, overviewModel: GetOverviewModel.OverViewModel) {
        this.metaData = metaData
        this.overviewModel = overviewModel
        showCourseOptions()
        showStatePicker()
        invalidateOptionsMenu()
        if (this.metaData != null && this.metaData?.isMoreOptionEnabled == 1) {
            iv_info.visibility = View.VISIBLE
        } else {
            iv_info.visibility = View.GONE
        }
    }

    /**
     * Sorts by position only, with TabsSortA. An empty list leaves the earlier settings in place
     * (null the first time), so defaults are built. Any exception, such as missing data, is
     * printed, and setupScreen still runs.
     */
    override fun setTabsInitial(batchTabsSettings: BatchTabsOrderSettings) {
        try {
            if (batchTabsSettings.data.tabs.size > 0) {
                this.batchTabsSettings = batchTabsSettings
                batchTabsSettings.data.tabs.sortWith(TabsSortA)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        setupScreen()
    }

    /**
     * Same as setTabsInitial, but TabsSortB breaks position ties by tabId. Each call rebuilds the
     * toolbar and pager from scratch.
     */
    override fun setTabsOrder(batchTabsSettings: BatchTabsOrderSettings) {
        try {
            if (batchTabsSettings.data.tabs.size > 0) {
                this.batchTabsSettings = batchTabsSettings
                batchTabsSettings.data.tabs.sortWith(TabsSortB)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        setupScreen()
    }

    /**
     * Loads the overview tab the first time it is seen; later calls find its data loaded and do
     * nothing.
     */
    override fun onPageVisible() {
        if (overviewFragment != null && !overviewFragment!!.isDataLoaded()) {
            overviewFragment!!.loadData()
        }
    }

    /**
     * Announces the purchase on the application's primary event bus before closing, so other
     * screens can react.
     */
    override fun onPurchaseComplete() {
        (application as ValmeraApplication).getPrimaryEventBus().send(CoursePurchaseEvent())
        finish()
    }

    override fun onRefresh() {
        overviewFragment?.refresh()
    }

    override fun setAmount(amount: Long) {
        this.amount = amount
    }

    /**
     * Second step of a purchase: the order made by createOrder comes back here and the flow
     * carries on.
     */
    override fun onOrderCreated(orderId: String?) {
        this.orderId = orderId
        startPurchaseFlow()
    }

    override fun onBuyNowClicked() {
        // The current orderId is sent too, so a retry after an unfinished payment carries the
        // order already created.
        presenter.createOrder(courseId, redemptionId, amount, couponCode, couponAppliedFlag, orderId)
    }

    /**
     * With recommended courses, the bundle screen takes over with the whole purchase context.
     * Otherwise a state must be chosen before the payment screen opens, and its result comes back
     * as REQ_CODE_VERIFY_PAYMENT.
     */
    fun startPurchaseFlow() {
        if (hasRecommendedCourses) {
            startActivityForResult(Intent(this, RecommendBundleCourseActivity::class.java)
                .putExtra("COURSE_ID", courseId)
                .putExtra("ORDER_ID", orderId)
                .putExtra("PARAM_IS_COUPON_APPLIED", couponAppliedFlag)
                .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                .putExtra("PARAM_COUPON_CODE", couponCode)
                .putExtra("PARAM_STATE", selectedState.name)
                .putExtra("COURSE_OVERVIEW_MODEL", Gson().toJson(overviewModel?.overViewCourseModel)), REQ_CODE_RECOMMEND_COURSE)
        } else {
            // A state counts as chosen when its name is non-empty. Without one, showNoStateSheet
            // leads to the picker, whose Done button calls onBuyNowClicked and starts the cycle
            // again.
            if (selectedState.name != "") {

                AnalyticsHelper.trackEvent(this@OnlineBatchDetailActivity, HashMap<String, Any>().also {
                    it["ACTION"] = "Buy Course"
                    it["orderId"] = orderId!!
                    it["courseId"] = courseId
                    it["courseName"] = courseName.toString()
                    // courseStatus is added only when getCourseStatus gives a value; for a tutor's
                    // own course it gives null.
                    getCourseStatus()?.let { status ->
                        it["courseStatus"] = status
                    }
                })

                Analytics.logEventWithType(this, "Buy now click student")

                startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                    .putExtra("PARAM_AMOUNT", amount)
                    .putExtra("PARAM_ID", orderId)
                    .putExtra("PARAM_ID_LABEL", "orderId")
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponAppliedFlag)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COURSE_ID", courseId.toString())
                    .putExtra("PARAM_COURSE_NAME", courseName), REQ_CODE_VERIFY_PAYMENT)
            } else {
                // Does nothing when the overview lists no states, so the purchase just stops here.
                showNoStateSheet()
            }
        }
    }

    /**
     * Starts a fresh copy with PARAM_COURSE_PURCHASED true, so its setupScreen shows the
     * payment-success sheet. This copy closes after logging course_purchased.
     */
    override fun relaunchAfterPurchase() {
        startActivity(Intent(this@OnlineBatchDetailActivity,
            OnlineBatchDetailActivity::class.java)
            .putExtra("PARAM_COURSE_ID", courseId)
            .putExtra("PARAM_COURSE_NAME", courseName)
            .putExtra("PARAM_COURSE_PURCHASED", true))
        trackCourseEvent("course_purchased", isCoursePurchased)
        finish()
    }

    /**
     * Relaunch without the purchased extra, so the new copy reads it as false.
     */
    override fun reopenCourse() {
        startActivity(Intent(this@OnlineBatchDetailActivity, OnlineBatchDetailActivity::class.java)
            .putExtra("PARAM_COURSE_NAME", courseName)
            .putExtra("PARAM_COURSE_ID", courseId))
        finish()
    }

    /**
     * Relaunch after a successful edit, with the purchased flag set explicitly to false.
     */
    fun reloadCourse() {
        startActivity(Intent(this@OnlineBatchDetailActivity, OnlineBatchDetailActivity::class.java)
            .putExtra("PARAM_COURSE_ID", courseId)
            .putExtra("PARAM_COURSE_NAME", courseName)
            .putExtra("PARAM_COURSE_PURCHASED", false))
        finish()
    }

    override fun getTimestamp(): Long {
        return amount ?: 0
    }

    /**
     * Tutor: a course not owned (isOwn 0) is "IMPORTED" when isReselling equals YES, else
     * "NON-IMPORTED". An own course or missing metadata gives null. Student: "PURCHASED" when
     * isPurchased equals YES, else "NEW". Missing metadata is compared as 0.
     */
    fun getCourseStatus(): String? {
        val menuModel = overviewModel?.overViewCourseModel?.metadata
        if (presenter.isTutor()) {
            return if (menuModel != null && menuModel.isOwn == 0) {
                if (menuModel.isReselling == Analytics.YesNo.YES.value) "IMPORTED" else "NON-IMPORTED"
            } else {
                null
            }
        } else {
            // The elvis operator binds tighter than ==, so the comparison is (isPurchased ?: 0) ==
            // YES.
            return if (menuModel?.isPurchased
                        ?: 0 == Analytics.YesNo.YES.value) "PURCHASED" else "NEW"
        }
    }

    /**
     * Logs a Facebook event with the course id, name, price if known and the hasCoupon flag.
     * Nothing is logged when the overview has no course details. Any exception is swallowed, so
     * tracking never breaks the page.
     */
    override fun trackCourseEvent(eventName: String, hasCoupon: Boolean) {
        if (hasCoupon) {
            isCoursePurchased = true
        }
        try {
            val courseData = overviewModel?.overViewCourseModel?.details ?: return
            val bundle = Bundle()
            bundle.putInt("courseId", courseId)
            bundle.putString("courseName", courseData.name ?: "N/A")
            overviewModel?.overViewCourseModel?.priceDetails?.coursePrice?.toFloat()?.let {
                bundle.putFloat("coursePrice", it)
            }

            if (isCoursePurchased) {
                bundle.putInt("hasCoupon", Analytics.YesNo.YES.value)
            } else {
                bundle.putInt("hasCoupon", Analytics.YesNo.NO.value)
            }


            if (presenter.isLoggedIn()) {
                // courseStatus is attached only for logged-in users and only for these view and
                // like events. The duplicate "viewed_course_content" entry makes no difference to
                // any().
                if (arrayOf("viewed_course_content", "viewed_course_repeatedly",
                        "viewed_course_free_video", "viewed_course_content",
                        "viewed_one_course", "liked_course").any { it -> it == eventName }) {
                    bundle.putString("courseStatus", getCourseStatus())
                }
            }

            FacebookEventLogger.logEvent(this, eventName, bundle)
        } catch (e: Exception) {
            return
        }
    }

    override fun onBackPressed() {
        // When this page is the only activity in its task, as after opening a deep link, back goes
        // to the login landing screen instead of leaving the app.
        if (isTaskRoot) {
            startActivity(Intent(this@OnlineBatchDetailActivity, LoginLandingActivity::class.java))
            finish()
        } else super.onBackPressed()
    }

    /**
     * The branches are tried in order, and each request code is matched once. REQ_CODE_CONTENT's
     * RESULT_OK branch must come before its catch-all branch, or a purchase made inside the
     * content screen would only refresh the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Announcement preview result: 767 carries an edited item and 768 a deleted one, each in
        // param_notice_item. Any other result code is ignored.
        if (requestCode == 765) {
            if (resultCode == 767) {
                val item = data!!.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                announcementFragment?.onNoticeUpdated(item)
            } else if (resultCode == 768) {
                val item = data!!.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                announcementFragment?.onNoticeDeleted(item)
            }
        } else if (requestCode == REQ_CODE_UPDATE_SHARED_PERM) {
            // Permissions are sent to the server only when the edit screen returned RESULT_OK with
            // a non-empty list.
            if (resultCode == RESULT_OK && data != null && data.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST") != null
                && data.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST")!!.isNotEmpty()) {

                presenter.updateCourseSharedPermissions(this@OnlineBatchDetailActivity.courseId, data.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST")!!)
            }
        } else if (requestCode == 69) {
            // Settings screen answer 70: this activity returns RESULT_OK to its caller, opens the
            // login landing and closes.
            if (resultCode == 70) {
                setResult(RESULT_OK)
                startActivity(LoginLandingActivity.loginIntent(this@OnlineBatchDetailActivity))
                finish()
            }
        } else if (requestCode == REQ_CODE_CONTENT && resultCode == RESULT_OK) {
            relaunchAfterPurchase()
        } else if (requestCode == REQ_CODE_CONTENT) {
            // A content screen closed without RESULT_OK may still have changed content, so the tab
            // reloads it.
            contentFragment?.refreshContent()
        } else if (requestCode == REQ_CODE_EDIT_COURSE && resultCode == RESULT_OK) {
            reloadCourse()
        } else if (requestCode == REQ_CODE_VERIFY_PAYMENT && resultCode == RESULT_OK) {
            // A missing payment or gateway id becomes "", and a missing amount becomes 0. The
            // state, default flag and coupon details come from this activity's fields.
            val paymentId = data?.getStringExtra("PARAM_ID") ?: ""
            val razorpayId = data?.getStringExtra("PARAM_RAZORPAY_ID") ?: ""
            presenter.verifyPayment(paymentId, razorpayId, data?.getLongExtra("PARAM_AMOUNT", 0)
                    ?: 0, isDefaultState, selectedState.name, selectedState.key,
                couponAppliedFlag, redemptionId, couponCode)
            // Cleared after the verify request is sent, so the next purchase creates a new order
            // and starts with no coupon and no bundle route.
            orderId = null
            couponAppliedFlag = 0
            redemptionId = null
            couponCode = null
            hasRecommendedCourses = false
        } else if (requestCode == REQ_CODE_PRIVATE_COURSE_PAYMENT && resultCode == RESULT_OK) {
            relaunchAfterPurchase()
        }
    }

    override fun setHasRecommendedCourses(hasRecommendedCourses: Boolean) {
        // Decides whether startPurchaseFlow sends the buyer to the bundle screen; reset to false
        // after a verified payment.
        this.hasRecommendedCourses = hasRecommendedCourses
    }

    fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    override fun setRedemptionId(redemptionId: String?) {
        this.redemptionId = redemptionId
    }

    override fun setToolbarTitle(title: String?) {
        // A null title leaves the current action bar title unchanged.
        title?.let {
            supportActionBar?.title = it
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Builds the user details for the survey. Each field sits in its own try, so one failing
     * lookup leaves out just that key. With no current user, userId, email, userType and phoneNo
     * are all left out.
     */
    fun buildUserParams(): JSONObject {
        var mCurrentUser: UserBaseModel? = null
        try {
            mCurrentUser = presenter.getCurrentUser()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val userDetails = JSONObject()

        try {
            userDetails.put("userId", mCurrentUser!!.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userDetails.put("email", mCurrentUser!!.email.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Android's JSONObject.put with a null value removes the key, so a missing orgCode
            // leaves no orgCode entry.
            userDetails.put("orgCode", presenter.getOrganizationDetails()?.orgCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // With no organization details, the safe call yields null and toString turns it into
            // the string "null".
            userDetails.put("orgId", presenter.getOrganizationDetails()?.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userDetails.put("isTutorPremium", if (presenter.isTutorPremium()) "1" else "0")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            var userType = "TUTOR"
            // Type 1 gives STUDENT and 2 gives PARENT; any other type keeps TUTOR.
            when (mCurrentUser!!.type) {
                1 -> userType = "STUDENT"
                2 -> userType = "PARENT"
            }
            userDetails.put("userType", userType)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val mobile = mCurrentUser!!.mobile
            // Drops the first three characters, so "+919876543210" becomes "9876543210". A number
            // shorter than three characters throws, and phoneNo is left out.
            val phone = mobile.substring(3)
            userDetails.put("phoneNo", phone)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return userDetails
    }

    /**
     * The fragment is handed to SMSurveyActivity through the static
     * ValmeraApplication.feedbackFragment. A closed collector or a null result clears it, and
     * nothing opens. JSON errors are only printed.
     */
    fun openSurvey(hash: String?) {
        val SMHash = m.q.a.h.b.a(hash, buildUserParams())

        object : m.q.a.g.c() {
            override fun onPostExecute(s: JSONObject?) {
                try {
                    if (s != null) {
                        val surveyStatus = s.getJSONObject(surveyStatusKey)
                        val html = s.getString(htmlKey)
                        if (surveyStatus.getBoolean(collectorClosedKey)) {
                            ValmeraApplication.feedbackFragment = null
                        } else {
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.a(SMHash, html, true)
                            startActivity(Intent(this@OnlineBatchDetailActivity, SMSurveyActivity::class.java)
                                .putExtra("PARAM_SURVEY_MONKEY_HASH", hash)
                                .putExtra("PARAM_SURVEY_MONKEY_SCREEN", "COURSE_DETAILS"))
                        }
                    } else ValmeraApplication.feedbackFragment = null
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }.execute(SMHash)
    }

    override fun onSurveyHashReceived(hash: String) {
        // Blank hashes and devices older than Lollipop get no survey. The presenter then decides
        // whether the hash is valid before openSurvey runs.
        if (hash.trim { it <= ' ' }.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        if (presenter.isValidSurveyHash(hash)) {
            openSurvey(hash)
        }
    }

    /**
     * The WhatsApp row and the share-coupon row do the same thing. "Check later" closes both the
     * sheet and the page, while the course button closes only the sheet.
     */
    fun showPaymentSuccessSheet(courseName: String?) {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)
        val tvCourseName = view.findViewById<TextView>(R.id.tv_course_name)
        val btnSheetCourse = view.findViewById<Button>(R.id.btn_sheet_course)
        val btnSheetDismiss = view.findViewById<TextView>(R.id.tv_check_later)
        val tvShareOnWhatsapp = view.findViewById<TextView>(R.id.tv_share_whatsapp)
        val clShareCoupon = view.findViewById<LinearLayout>(R.id.sharecoupon_button)
        tvCourseName.text = courseName
        tvShareOnWhatsapp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_outline, 0, 0, 0)
        tvShareOnWhatsapp.setOnClickListener {
            overviewFragment?.shareOnWhatsapp(courseName)
        }
        clShareCoupon.setOnClickListener {
            overviewFragment?.shareOnWhatsapp(courseName)
        }
        btnSheetCourse.setOnClickListener(PaymentSheetDismissClickListener(dialog))
        btnSheetDismiss.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    override fun setCouponInfo(couponAppliedFlag: Int, couponCode: String?) {
        this.couponAppliedFlag = couponAppliedFlag
        this.couponCode = couponCode
    }

    override fun getPaymentAmount(): Long? {
        return amount
    }

    override fun openAnnouncementPreview(noticeHistoryItem: NoticeHistoryItem) {
        // The preview's result comes back as request 765, and onActivityResult passes the edited
        // or deleted item to the announcements tab.
        startActivityForResult(Intent(this, AnnouncementPreviewActivity::class.java)
            .putExtra("param_notice_item", noticeHistoryItem)
            .putExtra("PARAM_COURSE_ID", courseId)
            .putExtra("PARAM_IS_ONLINE_COURSE", true), 765)
    }

    /**
     * Built again on each overview, but shown only from the iv_info click. Which rows appear, and
     * the publish and featured labels and actions, are set when the sheet is shown, by
     * CourseOptionsShowListener from the metaData current then.
     */
    fun showCourseOptions() {
        courseOptionsDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)

        val editCourse = view.findViewById<TextView>(R.id.tv_option_1)
        val editCoursePermission = view.findViewById<TextView>(R.id.tv_option_2)
        val makeCoursePublishAndUnpublish = view.findViewById<TextView>(R.id.tv_option_3)
        val deleteCourse = view.findViewById<TextView>(R.id.tv_option_4)
        val tncLink = view.findViewById<TextView>(R.id.tv_option_6)
        val markCourseFeatured = view.findViewById<TextView>(R.id.tv_option_5)
        val shareSinglePaymentLink = view.findViewById<TextView>(R.id.tv_option_7)
        val cancel = view.findViewById<TextView>(R.id.tv_cancel)


        editCourse.text = getText(R.string.label_course_edit)
        editCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_course, 0, 0, 0)

        // The sheet is dismissed before the edit screen opens. A RESULT_OK from that screen makes
        // onActivityResult call reloadCourse.
        editCourse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsHelper.trackEvent(this@OnlineBatchDetailActivity, HashMap<String, Any>().also {
                    it["ACTION"] = "Edit course details click"
                    it["courseId"] = courseId
                    it["courseName"] = courseName.toString()
                })
                courseOptionsDialog?.dismiss()
                openEditCourse()
            }
        })

        // The permissions row gets its label, icon and click only when the course's creator has a
        // sharedPermissions list. Its visibility is still decided by canEditPermissions at show
        // time.
        overviewModel?.overViewCourseModel?.createdBy?.sharedPermissions?.let {
            editCoursePermission.text = getText(R.string.label_course_edit_perm)
            editCoursePermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_permission, 0, 0, 0)

            editCoursePermission.setOnClickListener(EditPermissionClickListener(it, editCoursePermission, this))
        }


        makeCoursePublishAndUnpublish.text = getText(R.string.label_course_publish)
        makeCoursePublishAndUnpublish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0)

        deleteCourse.text = getText(R.string.label_course_remove)
        deleteCourse.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new2, 0, 0, 0)

        tncLink.text = getText(R.string.label_course_tnc)
        tncLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_secondary_new, 0, 0, 0)

        tncLink.setOnClickListener {
            courseOptionsDialog?.dismiss()
            // An empty terms URL just closes the sheet; the row is also hidden at show time when
            // the URL is empty.
            if (StringUtils.isNotEmpty(metaData?.tncUrl))
                startActivity(CommonWebViewActivity.newIntent(this@OnlineBatchDetailActivity, metaData?.tncUrl
                        ?: null))
        }

        markCourseFeatured.text = getText(R.string.label_course_mark_featured)
        markCourseFeatured.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfeatured_course, 0, 0, 0)
        // This click only dismisses the sheet. CourseOptionsShowListener replaces it with
        // FeaturedToggleClickListener each time the sheet is shown.
        markCourseFeatured.setOnClickListener {
            courseOptionsDialog?.dismiss()
        }

        // This label is replaced at show time with the one set in CourseOptionsShowListener.
        shareSinglePaymentLink.text = "Share Single Payment Link"
        shareSinglePaymentLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_new_gray, 0, 0, 0)

        cancel.setOnClickListener {
            courseOptionsDialog?.dismiss()
        }


        // The show listener gets the row views directly, because visibility and toggles depend on
        // metaData at the moment the sheet opens.
        courseOptionsDialog?.setOnShowListener(CourseOptionsShowListener(this, makeCoursePublishAndUnpublish, editCourse, deleteCourse, markCourseFeatured, editCoursePermission, shareSinglePaymentLink, tncLink))

        courseOptionsDialog?.setContentView(view)
    }

    override fun showPublishConfirmation() {
        // Confirming publishes the course (flag 1); cancelling does nothing.
        MessageDialog(this, 2, R.drawable.ic_publish_dialog, "Publish Confirmation",
            "You are about to publish $courseName. Are you sure you want to proceed?", "PUBLISH", object : MessageDialog.ConfirmListener {
                override fun positiveBtnClick(position: Int) {
                    presenter.publishCourse(courseId, 1)
                }

                override fun negativeBtnClick(position: Int) {

                }
            }).show()
    }

    override fun openEditCourse() {
        // A successful edit returns RESULT_OK, and onActivityResult reloads the page.
        startActivityForResult(EditCourseActivity.createIntent(this, courseId), REQ_CODE_EDIT_COURSE)
    }

    fun showNoStateSheet() {
        // Shown only when the overview lists states; otherwise nothing appears.
        overviewModel?.overViewCourseModel?.states?.let {
            val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)
            val selectStateSheet = BottomSheetDialog(this)
            val tvSelectState = view.findViewById<TextView>(R.id.tv_select_state)
            tvSelectState.setOnClickListener(SelectStateClickListener(selectStateSheet, this))
            selectStateSheet.setContentView(view)
            selectStateSheet.show()
        }

    }

    /**
     * Built once per overview when the course has a state list. If a later overview has no states,
     * the previous picker stays. Picking a row updates selectedState and tells the overview tab;
     * Done goes through SetDefaultClickListener.
     */
    fun showStatePicker() {
        overviewModel?.overViewCourseModel?.let {
            it?.states?.let {
                val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
                statePickerDialog = BottomSheetDialog(this)
                val rvCountry = view.findViewById<RecyclerView>(R.id.rv_country)
                val ivClose = view.findViewById<ImageView>(R.id.iv_close)
                val btnBottom = view.findViewById<Button>(R.id.btn_bottom)
                val cbSetDefault = view.findViewById<CheckBox>(R.id.cb_set_def)
                // The adapter gets the state list twice and the current selection, so a reopened
                // picker starts with the last choice.
                val countryAdaper = StatePickerAdapter(it, it, selectedState, object : StatePickerAdapter.StateSelectListener {
                    override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                        selectedState = countryResponse
                        overviewFragment?.setSelectedState(selectedState)
                    }
                })
                cbSetDefault.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Tracks the checkbox as it changes; SetDefaultClickListener reads it
                        // again on Done.
                        isDefaultState = isChecked
                    }
                })
                btnBottom.setOnClickListener(SetDefaultClickListener(cbSetDefault, this))
                rvCountry.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                rvCountry.adapter = countryAdaper
                ivClose.setOnClickListener({
                    this?.statePickerDialog?.dismiss()
                })


                this?.statePickerDialog?.setContentView(view)

            }
        }
    }

    override fun showStatePickerDialog() {
        // Before showStatePicker has built the dialog, it is null and nothing is shown.
        statePickerDialog?.setOnShowListener(StatePickerShowListener)
        statePickerDialog?.show()
    }

    fun setupScreen() {
        // Toolbar first, then pager, then the success sheet, so the sheet opens over a fully built
        // page.
        setupToolbar()
        setupViewPager()
        if (isPurchasedOnEntry) {
            showPaymentSuccessSheet(courseName)
        }
    }

    override fun showSwipeRefresh() {
        swipe_refresh_layout?.isEnabled = true
        swipe_refresh_layout?.isRefreshing = true
    }

    override fun hideSwipeRefresh() {
        // Waits one second, so the refresh spinner stays visible briefly even when loading ends at
        // once. After that the pull gesture is switched off again.
        Handler().postDelayed({
            swipe_refresh_layout?.isEnabled = false
            if (swipe_refresh_layout?.isRefreshing!!) swipe_refresh_layout?.isRefreshing = false
        }, 1000)
    }

    fun isSurveyShown() = isSurveyEnabled

    override fun onStudentsEmpty() {
    }

    fun onStudentsChanged() {
    }

    override fun closeActivity() {
        finish()
    }

    override fun setLoadingVisible(visibility: Boolean) {
    }

    /**
     * Needs position above 0: the overview is always added first at 0, and -1 means there is no
     * content tab. A position at or past count is also ignored.
     */
    override fun showContentTab() {
        if (pagerAdapter != null) {
            val position = pagerAdapter?.getTabPosition(getString(R.string.view_pager_batch_details_content))!!
            if (position > 0 && position < pagerAdapter?.count!!) {
                view_pager.currentItem = position
            }
        }
    }

    /**
     * Uses the overview's course name and thumbnail, with a placeholder image when the thumbnail
     * is missing. Both actions go through the overview fragment and then close the sheet, which
     * opens fully expanded.
     */
    fun showShareSheet() {
        val dialogView = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_share_course, null)
        val tvName = view.findViewById<TextView>(R.id.tv_course_name)
        val ivCourseImage = view.findViewById<ImageView>(R.id.ic_course_image)
        val tvWhatsapp = view.findViewById<TextView>(R.id.tv_share_whatsapp)
        val tvCopyLink = view.findViewById<TextView>(R.id.tv_copy_link)
        val shareWhatsapp = view.findViewById<LinearLayout>(R.id.ll_share_whatsapp)
        val copyLink = view.findViewById<LinearLayout>(R.id.ll_copy_link)
        tvWhatsapp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_outline, 0, 0, 0)
        tvCopyLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_copy_link, 0, 0, 0)
        tvName.text = overviewModel?.overViewCourseModel?.details?.name
        ImageLoader.loadImage(ivCourseImage, overviewModel?.overViewCourseModel?.details?.thumbnail
            ?: null, R.drawable.course_placeholder)
        shareWhatsapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                overviewFragment?.shareOnWhatsapp(overviewModel?.overViewCourseModel?.details?.name)
                dialogView.dismiss()
            }
        })
        copyLink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsHelper.trackEvent(this@OnlineBatchDetailActivity, HashMap<String, Any>().also {
                    it["ACTION"] = "Share button copy link click"
                    it["courseId"] = courseId
                    it["courseName"] = courseName.toString()
                })
                overviewFragment?.copyShareLink()
                dialogView.dismiss()
            }
        })
        dialogView.setContentView(view)
        dialogView.setOnShowListener(SharedBottomSheetExpandListener)
        dialogView.show()
    }


    fun onStudentCountUpdated(totalStudents: Int) {
    }

    override fun openContentDetail(contentId: Int, bottomModel: ContentBaseModel, amount: Long, courseName: String) {
        // contentId goes under PARAM_COURSE_ID. The result comes back as REQ_CODE_CONTENT:
        // RESULT_OK relaunches the page as purchased, and anything else refreshes the content tab.
        startActivityForResult(Intent(this@OnlineBatchDetailActivity, ContentActivity::class.java)
            .putExtra("PARAM_IS_DETAIL_VIEW", true)
            .putExtra("PARAM_AMOUNT", amount)
            .putExtra("PARAM_TITLE", courseName)
            .putExtra("PARAM_CONTENT_MODEL", bottomModel)
            .putExtra("PARAM_COURSE_ID", contentId), REQ_CODE_CONTENT)
    }

    override fun openContentActivity(folderId: Int, amount: Long, courseId: Int, title: String) {
        // Opens one folder of the course's content, with the same REQ_CODE_CONTENT handling as
        // openContentDetail.
        startActivityForResult(Intent(this@OnlineBatchDetailActivity, ContentActivity::class.java).putExtra("PARAM_FOLDER_ID", folderId).putExtra("PARAM_AMOUNT", amount).putExtra("PARAM_TITLE", title).putExtra("PARAM_COURSE_ID", courseId), REQ_CODE_CONTENT)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // A null or empty course name gives an empty title; setToolbarTitle can change it later.
        if (!TextUtils.isEmpty(courseName)) actionBar?.title = courseName else actionBar?.title = ""
    }

    /**
     * Creates a new adapter on each call and reuses fragments the fragment manager still holds.
     * The overview is always first. Then the active tabs are added in the settings' sorted order,
     * or content, announcements and students when there are no settings or they are empty. The
     * rest wires the pager, the deep-link tab and the share and info buttons.
     */
    fun setupViewPager() {
        pagerAdapter = BatchDetailsPagerAdapter(supportFragmentManager)
        // Looks up a fragment restored after recreation, so a second overview fragment is not
        // stacked at the same position.
        overviewFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, view_pager.id, pagerAdapter!!.getTabPosition(getString(R.string.view_pager_batch_details_overview))) as CouponsFragment?

        if (overviewFragment == null) {
            this.overviewFragment = CouponsFragment.newInstance(courseId, isPurchasedOnEntry)
        }
        pagerAdapter!!.addFragment(overviewFragment, getString(R.string.view_pager_batch_details_overview))
        if (batchTabsSettings != null) {
            if (batchTabsSettings?.data?.tabs!!.size > 0) {
                batchTabsSettings?.data?.tabs!!.forEach { item ->

                    if (!(item.isActive != null && item.isActive == 0)) {
                        when (item.tabId) {
                            Analytics.TabType.CONTENT.value -> setupContentTab()
                            Analytics.TabType.ANNOUNCEMENTS.value -> setupAnnouncementsTab()
                            Analytics.TabType.STUDENTS.value -> setupStudentsTab()
                            Analytics.TabType.UPDATES.value -> setupUpdatesTab()
                            Analytics.TabType.LIVE.value -> setupLiveTab()
                        }
                    }
                }
            } else {
                setupContentTab()
                setupAnnouncementsTab()
                setupStudentsTab()
            }
        } else {
            setupContentTab()
            setupAnnouncementsTab()
            setupStudentsTab()
        }

        view_pager.adapter = pagerAdapter
        // Keeps every page alive, so switching tabs does not destroy and reload fragments.
        view_pager.offscreenPageLimit = pagerAdapter!!.count
        tab_layout.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each selection logs viewed_course_content for logged-in users, loads the page's
            // fragment the first time it is seen, and tells a ContentFragment it is shown.
            // isSurveyEnabled follows whether the page is a HomeworkFragment.
            override fun onPageSelected(position: Int) {
                try {
                    if (presenter.isLoggedIn()) {
                        trackCourseEvent("viewed_course_content", false)
                    }
                } catch (e: Exception) {
                }

                val baseFragment = pagerAdapter!!.getItem(position) as BaseFragment
                if (!baseFragment.isDataLoaded()) baseFragment.loadData()

                if (baseFragment is ContentFragment) baseFragment.onPageShown()
                isSurveyEnabled = baseFragment is HomeworkFragment
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Singular names from links are mapped to the plural tab names and upper-cased before
        // lookup: "student" becomes "STUDENTS", "update" becomes "UPDATES".
        if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_TAB"))) {
            var tabString = intent.getStringExtra("PARAM_TAB")
            when (tabString) {
                "student" -> tabString = "students"
                "announcement" -> tabString = "announcements"
                "update" -> tabString = "updates"
            }

            // an unknown tab name leaves the pager on its current page
            if (pagerAdapter?.getTabPosition(tabString.toUpperCase()) != -1) {
                view_pager.currentItem = pagerAdapter?.getTabPosition(tabString.toUpperCase()
                ) ?: 0
            }
        }

        // Same rule as in setOverview, applied here in case the overview arrived before the pager
        // was built.
        if (metaData != null && metaData?.isMoreOptionEnabled == 1) {
            iv_info.visibility = View.VISIBLE
        } else {
            iv_info.visibility = View.GONE
        }

        iv_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsHelper.trackEvent(this@OnlineBatchDetailActivity, HashMap<String, Any>().also {
                    it["ACTION"] = "Share button click"
                    it["courseId"] = courseId
                    it["courseName"] = courseName.toString()
                })

                // Analytics are logged on every tap, but the sheet opens only once an overview
                // exists.
                if (overviewModel != null) {
                    showShareSheet()
                }
            }
        })

        iv_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Re-checked at tap time; before the overview arrives, metaData is null and the
                // options sheet is not shown.
                if (metaData != null && metaData?.isMoreOptionEnabled == 1) {
                    courseOptionsDialog?.show()
                }
            }
        })
    }

    /**
     * Does nothing when the adapter is missing. Otherwise it reuses a restored fragment or creates
     * a course-mode students fragment, and appends it under the students title. The other
     * setup*Tab methods follow the same pattern.
     */
    fun setupStudentsTab() {
        if (pagerAdapter != null) {
            studentsFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, view_pager.id, pagerAdapter!!.getTabPosition(getString(R.string.view_pager_batch_details_students))) as BatchStudentFragment?

            if (studentsFragment == null) {
                this.studentsFragment = BatchStudentFragment.newCourseInstance(true, courseId, null)
            }
            pagerAdapter!!.addFragment(studentsFragment, getString(R.string.view_pager_batch_details_students))
        }
    }

    /**
     * Live-classes fragment for this course, typed with the COURSE entity type.
     */
    fun setupLiveTab() {
        if (pagerAdapter != null) {
            liveFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, view_pager.id, pagerAdapter!!.getTabPosition(
                getString(R.string.view_pager_batch_details_live))) as LiveClassesFragment?

            if (liveFragment == null) {
                this.liveFragment = LiveClassesFragment.newInstance(courseId, Analytics.EntityType.COURSE.value)
            }
            pagerAdapter!!.addFragment(liveFragment, getString(R.string.view_pager_batch_details_live))
        }
    }

    /**
     * The content fragment starts in parentFolderId for this course.
     */
    fun setupContentTab() {
        if (pagerAdapter != null) {
            contentFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, view_pager.id, pagerAdapter!!.getTabPosition(
                getString(R.string.view_pager_batch_details_content))) as ContentFragment?

            if (contentFragment == null) {
                this.contentFragment = ContentFragment.newInstance(parentFolderId, courseId)
            }
            pagerAdapter!!.addFragment(contentFragment, getString(R.string.view_pager_batch_details_content))
        }
    }

    /**
     * A new announcements fragment is created with true and the course id.
     */
    fun setupAnnouncementsTab() {
        if (pagerAdapter != null) {
            announcementFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, view_pager.id, pagerAdapter!!.getTabPosition(
                getString(R.string.view_pager_batch_details_announcements))) as AnnouncementHistoryFragment?

            if (announcementFragment == null) {
                this.announcementFragment = AnnouncementHistoryFragment.newInstance(true, courseId)
            }
            pagerAdapter!!.addFragment(announcementFragment, getString(R.string.view_pager_batch_details_announcements))
        }
    }

    /**
     * A missing course name is passed to the updates fragment as an empty string.
     */
    fun setupUpdatesTab() {
        if (pagerAdapter != null) {
            updatesFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, view_pager.id, pagerAdapter!!.getTabPosition(
                getString(R.string.view_pager_batch_details_updates))) as UpdatesFragment?

            if (updatesFragment == null) {
                this.updatesFragment = UpdatesFragment.newInstance(courseId, courseName
                    ?: "")
            }
            pagerAdapter!!.addFragment(updatesFragment, getString(R.string.view_pager_batch_details_updates))
        }
    }


    // The students tab's name for the count it reports.
    override fun updateStudentCount(count: Int) = onStudentCountUpdated(count)

    // The course-options listeners' accessors.
    override fun getPresenter(): BatchDetailPresenter<BatchDetailView> = presenter

    fun getMetaData() = metaData

    fun getCourseOptionsDialog() = courseOptionsDialog

    fun getCourseId() = courseId

    fun getCourseName() = courseName

    override fun getOverviewModel() = overviewModel

    /** Orders the course page's tabs by their place. */
    object TabsSortA : Comparator<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> {
        /**
         * Kotlin's sortWith on a MutableList is stable, so tabs at positions 2, 0, 1 come out as
         * 0, 1, 2, and equal positions keep their server order.
         */
        override fun compare(a: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel, b: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel) =
            a.position.compareTo(b.position)
    }

    /** Orders the tabs by their place, a tab of the same place by its id. */
    object TabsSortB : Comparator<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> {
        /**
         * Tabs at (position 1, id 5) and (position 1, id 3) come out with id 3 first.
         */
        override fun compare(a: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel, b: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel) =
            compareValuesBy(a, b, { it.position }, { it.tabId })
    }

    /** Opens the state picker fully expanded. */
    object StatePickerShowListener : DialogInterface.OnShowListener {
        /**
         * Delegates to SharedBottomSheetExpandListener, so the picker opens fully expanded.
         */
        override fun onShow(dialogInterface: DialogInterface) = SharedBottomSheetExpandListener.onShow(dialogInterface)
    }

    /** The payment-success sheet's "go to course": closes the sheet, leaving the course page. */
    class PaymentSheetDismissClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        /**
         * Closes only the sheet; the course page stays open under it.
         */
        override fun onClick(v: View?) = dialog.dismiss()
    }

    /** The state picker's Done: with a state picked, the purchase goes on (an order is created); else a prompt. */
    class SetDefaultClickListener(private val setDefault: CheckBox, private val activity: OnlineBatchDetailActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The checkbox is read again here, so isDefaultState holds its final value even if no
            // change event fired. The picker closes before the order is created or the prompt is
            // shown.
            activity.isDefaultState = setDefault.isChecked
            activity.statePickerDialog?.dismiss()
            if (activity.selectedState.name != "") activity.onBuyNowClicked() else activity.showToast("Select your state")
        }
    }

    /** The no-state sheet's link: closes it and opens the state picker. */
    class SelectStateClickListener(private val sheet: BottomSheetDialog, private val activity: OnlineBatchDetailActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Closing this sheet first means the picker does not open on top of it.
            sheet.dismiss()
            activity.showStatePickerDialog()
        }
    }

    /** The course options' shared permissions: edited (type 1) in CourseResellPermissionsActivity, sent back to the server. */
    class EditPermissionClickListener(private val permissions: ArrayList<ResellPermissionModel>, private val view: TextView,
                                      private val activity: OnlineBatchDetailActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Type 1 is passed to the permissions screen. A non-empty list coming back as
            // REQ_CODE_UPDATE_SHARED_PERM is sent to the server by onActivityResult.
            activity.courseOptionsDialog?.dismiss()
            activity.startActivityForResult(CourseResellPermissionsActivity.createIntent(activity, activity.courseId, activity.courseName ?: "",
                view.text.toString(), permissions, 1), REQ_CODE_UPDATE_SHARED_PERM)
        }
    }

    /**
     * Expands the dialog given at construction, not the one passed to onShow. If the sheet's
     * container view is not found, nothing changes.
     */
    class BottomSheetExpandListener(private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface?) {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet) else null
            behavior?.let {
                // Open the sheet fully expanded
                behavior.setState(3)
            }
        }
    }

    /**
     * Casts the shown dialog to BottomSheetDialog, so it suits only bottom-sheet dialogs; any
     * other dialog throws ClassCastException.
     */
    object SharedBottomSheetExpandListener : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface) {
            val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet) else null
            // Open the sheet fully expanded
            behavior?.setState(3)
        }
    }

    /**
     * Runs each time the options sheet opens, so rows and toggles follow the latest metaData. A
     * row is visible only when its can* flag is 1; the payment-link and terms rows also need a
     * non-empty value. With no metaData, the rows stay as the layout left them.
     */
    class CourseOptionsShowListener(val activity: OnlineBatchDetailActivity,
                                    private val publishView: TextView,
                                    private val editView: TextView,
                                    private val deleteView: TextView,
                                    private val featuredView: TextView,
                                    private val permissionsView: TextView,
                                    private val sharePaymentLinkView: TextView,
                                    private val tncView: TextView) : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface?) {
            activity.getMetaData()?.also {
                publishView.visibility = if (it.canPublishCourse == 1) View.VISIBLE else View.GONE
                editView.visibility = if (it.canEditCourse == 1) View.VISIBLE else View.GONE
                deleteView.visibility = if (it.canDeleteCourse == 1) View.VISIBLE else View.GONE
                featuredView.visibility = if (it.canMarkAsFeatured == 1) View.VISIBLE else View.GONE
                permissionsView.visibility = if (it.canEditPermissions == 1) View.VISIBLE else View.GONE
                sharePaymentLinkView.visibility = if (it.singlePaymentLink.isNullOrEmpty().not()) View.VISIBLE else View.GONE
                tncView.visibility = if (it.getTncUrl().isNullOrEmpty().not()) View.VISIBLE else View.GONE

                // A published course (isPublished 1) shows the unpublish label; anything else
                // shows the publish label and icon.
                if (it.isPublished == 1) {
                    publishView.apply {
                        text = activity.getText(R.string.label_course_unpublish).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0)
                    }
                } else {
                    publishView.apply {
                        text = activity.getText(R.string.label_course_publish).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish_course, 0, 0, 0)
                    }
                }

                // The toggle keeps this metaData, so a newer overview takes effect only the next
                // time the sheet opens.
                publishView.setOnClickListener(PublishToggleClickListener(it, this))

                // An isFeatured of 1 shows the unmark label; any other value shows the mark label.
                if (it.isFeatured == 1) {
                    featuredView.apply {
                        text = activity.getText(R.string.label_course_unmark_featured).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfeatured_course, 0, 0, 0)
                    }
                } else {
                    featuredView.apply {
                        text = activity.getText(R.string.label_course_mark_featured).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_featured_course, 0, 0, 0)
                    }
                }

                featuredView.setOnClickListener(FeaturedToggleClickListener(featuredView, it, this))
                // Removing always asks for confirmation through RemoveCourseClickListener.
                deleteView.setOnClickListener(RemoveCourseClickListener(this))
                sharePaymentLinkView.apply {
                    text = "Share Single payment link"
                    setOnClickListener(ShareSinglePaymentLinkClickListener(it, this@CourseOptionsShowListener))
                }
            }
        }
    }

    /**
     * Logs the removal click, closes the options sheet, then asks for confirmation. The course
     * name comes from the overview's details.
     */
    class RemoveCourseClickListener(val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            val map: HashMap<String, Any> = hashMapOf(
                    "ACTION" to "Remove course",
                    "courseId" to courseOptionsListener.activity.getCourseId(),
                    "courseName" to courseOptionsListener.activity.getCourseName().toString()
            )
            AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
            courseOptionsListener.activity.getCourseOptionsDialog()?.dismiss()
            MessageDialog(courseOptionsListener.activity, 2,
                    R.drawable.ic_delete_dialog, "Remove Confirmation",
                    "You are about to remove “${courseOptionsListener.activity.getOverviewModel()?.overViewCourseModel?.details?.name}”. " +
                            "All the data will be deleted forever. Are you sure you want to proceed ?",
                    "REMOVE", RemoveCourseConfirmListener(this)).show()
        }
    }

    class RemoveCourseConfirmListener(private val removeCourseClickListener: RemoveCourseClickListener) : MessageDialog.ConfirmListener {
        override fun positiveBtnClick(buttonId: Int) {
            // Only the confirm button calls removeCourse with the activity's course id; cancel
            // does nothing.
            removeCourseClickListener.courseOptionsListener.activity.getPresenter()
                    .removeCourse(removeCourseClickListener.courseOptionsListener.activity.getCourseId())
        }

        override fun negativeBtnClick(buttonId: Int) {

        }
    }

    /**
     * The analytics action is chosen by comparing the row's label with the unmark string. The
     * value sent is 1 - isFeatured from the metaData kept at show time: isFeatured 1 sends 0
     * (unmark) and 0 sends 1 (mark).
     */
    class FeaturedToggleClickListener(private val featuredView: TextView, private val data: GetOverviewModel.MetaData,
                                      private val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (featuredView.text == courseOptionsListener.activity.getText(R.string.label_course_unmark_featured).toString()) {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Unmark as featured",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
            } else {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Mark as featured",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
            }
            courseOptionsListener.activity.getCourseOptionsDialog()?.dismiss()
            // Toggle the featured flag
            courseOptionsListener.activity.getPresenter()
                    .markFeature(courseOptionsListener.activity.getCourseId(), 1 - data.isFeatured)
        }
    }

    /**
     * Chooses by isPublished from the metaData kept at show time. 1 asks to unpublish and sends
     * publishCourse(id, 0); any other value asks to publish and sends 1. The sheet closes before
     * the confirmation dialog opens.
     */
    class PublishToggleClickListener(private val data: GetOverviewModel.MetaData, private val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            courseOptionsListener.activity.getCourseOptionsDialog()?.dismiss()

            if (data.isPublished == 1) {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Unpublish course",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
                MessageDialog(
                        courseOptionsListener.activity, 2,
                        R.drawable.ic_unpublish_dialog, "Unpublish Confirmation",
                        "You are about to unpublish “${courseOptionsListener.activity.getOverviewModel()?.overViewCourseModel?.details?.name}”. " +
                                "This course will remain hidden unless you re-publish it. Are you sure you want to proceed ?",
                        "UNPUBLISH", object : MessageDialog.ConfirmListener {
                    override fun positiveBtnClick(buttonId: Int) {
                        courseOptionsListener.activity.getPresenter()
                                .publishCourse(courseOptionsListener.activity.getCourseId(), 0)
                    }

                    override fun negativeBtnClick(buttonId: Int) {

                    }
                }
                ).show()
            } else {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Publish course",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
                MessageDialog(
                        courseOptionsListener.activity, 2,
                        R.drawable.ic_publish_dialog, "Publish Confirmation",
                        "You are about to publish “${courseOptionsListener.activity.getOverviewModel()?.overViewCourseModel?.details?.name}”. " +
                                "Are you sure you want to proceed?",
                        "PUBLISH", object : MessageDialog.ConfirmListener {
                    override fun positiveBtnClick(buttonId: Int) {
                        courseOptionsListener.activity.getPresenter()
                                .publishCourse(courseOptionsListener.activity.getCourseId(), 1)
                    }

                    override fun negativeBtnClick(buttonId: Int) {

                    }
                }
                ).show()
            }
        }
    }

    class ShareSinglePaymentLinkClickListener(private val data: GetOverviewModel.MetaData,
                                              private val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}
