/*
 * Shows one batch to a student or parent as a toolbar over a tabbed pager. onCreate reads the
 * batch code from the intent, injects and attaches the presenter, and asks it for the batch;
 * onBatchLoaded stores the batch and requests the tab order; onTabsOrderLoaded sorts that order
 * and calls setupViews, which builds the toolbar and the pager. Each page reuses a fragment the
 * fragment manager already holds where one is found, and creates one otherwise. Selecting a page
 * loads its data on first view and logs an analytics event. Results from the announcement preview
 * are routed back to the announcement fragment.
 */
package co.valmera.app.ui.student.batchdetails

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.gca.databinding.ActivityBatchDetailsBinding
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment
import co.valmera.app.ui.common.live.LiveClassesFragment
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter
import co.valmera.app.ui.utils.extensions.isGreaterThan
import co.valmera.app.ui.common.utils.isNull
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ErrorLogger
import co.valmera.gca.R
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as the presenter's view and as the listener for every hosted fragment; many tutor-side
 * callbacks are kept as empty bodies so the interfaces are satisfied.
 */
class StudentBatchDetailsActivity : BaseActivity(), BatchDetailsView, OverviewFragment.Listener,
    AnnouncementHistoryFragment.AnnouncementListener, BatchDetailsTestsFragment.OnFragmentInteractionListener,
    ResourcesFragment.OnFragmentInteractionListener, StudyMaterialFragment.FragmentListener, HomeworkFragment.HomeworkListener,
    StudentAttendanceFragment.BatchCallback {


    /**
     * Set in onPageSelected to whether the selected page is a HomeworkFragment; it stays false
     * until the first page change, even when the pager opens on the homework tab.
     */
    private var isHomeworkPage: Boolean = false
    /**
     * Null means setupTabs falls back to its fixed tab order; it is only assigned when the loaded
     * settings contain at least one tab.
     */
    private var tabsOrderSettings: BatchTabsOrderSettings? = null

    /**
     * Copied from the "PARAM_BATCH_CODE" extra; onCreate finishes the screen before injection when
     * that extra is absent.
     */
    private var batchCode: String? = null
    /**
     * Kept so refreshOverview can reach the overview page without looking it up again.
     */
    private var overviewFragment: OverviewFragment? = null
    /**
     * Target of the deleted and edited notices returned to onActivityResult; null when no
     * announcements tab was built or no batch was loaded.
     */
    private var announcementFragment: AnnouncementHistoryFragment? = null
    private var studyMaterialFragment: StudyMaterialFragment? = null
    private var isLoading: Boolean = false

    /**
     * Injected in initPresenter, which runs only after the batch-code check in onCreate passes.
     */
    @Inject
    lateinit var presenter: BatchDetailsPresenter<BatchDetailsView>

    /**
     * Assigned in setupTabs, so openAnnouncementTab must not run before the first tab build;
     * selectOpenTab checks isInitialized instead.
     */
    lateinit var pagerAdapter: BatchDetailsPagerAdapter
    lateinit var binding: ActivityBatchDetailsBinding
    /**
     * Null until onBatchLoaded; fragments built from it with let are null while it is null.
     */
    private var batchDetail: BatchList? = null
    private var timings: ArrayList<Timing>? = null
    /**
     * Raw value of the "param_open_tab" extra; selectOpenTab matches it against fragment tags, tab
     * positions written as strings, or tab titles.
     */
    private var openTab: String? = null


    /**
     * Only this setter and onLoadingChanged write the flag that isLoading reports.
     */
    fun setLoading(loading: Boolean) {
        this.isLoading = loading
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    fun onLoadingChanged(loading: Boolean) {
        this.setLoading(loading)
    }

    override fun isFragmentActive(): Boolean {
        return true
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    fun isHomeworkPage(): Boolean {
        return isHomeworkPage
    }

    /**
     * Returns the loaded batch's created date, or an empty string when no batch has loaded or the
     * date is null.
     */
    override fun getBatchCreatedDate(): String {
        batchDetail?.createdDate?.let {
            return it
        }
        return ""
    }

    fun setAnnouncementsEnabled(boolean: Boolean) {

    }


    override fun openAddStudents() {

    }

    override fun openAnnouncementTab() {
        // The position comes from the announcements title resource, and the pager only moves when
        // that position is zero or more.
        val position = pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_announcements))
        if (position >= 0) binding.viewPagerBatchDetails.currentItem = position
    }

    fun onBatchUpdated() {

    }

    /**
     * Tabs are not built here: the batch and its timings are stored first so the fragments created
     * later in setupTabs receive them, and only then is the tab order requested for this batch's
     * code.
     */
    override fun onBatchLoaded(batchDetail: BatchList) {
        this.batchDetail = batchDetail
        this.timings = this.batchDetail?.timings

        batchDetail?.let {
            presenter.getbootstrapTabsOrder(it.batchCode)
        }
    }

    fun setRefreshing(refreshing: Boolean) {

    }

    /**
     * Only a non-empty list replaces the stored settings, and it is sorted in place by position
     * through TabComparator, so positions 3, 1, 2 become 1, 2, 3. An empty list keeps the current
     * value, null on first load, so setupTabs uses the fixed order. An exception is printed and
     * setupViews still runs.
     */
    override fun onTabsOrderLoaded(batchTabsOrderSettings: BatchTabsOrderSettings) {
        try {
            if (batchTabsOrderSettings.data.tabs.size > 0) {
                tabsOrderSettings = batchTabsOrderSettings
                tabsOrderSettings?.data?.tabs?.sortWith(TabComparator)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        setupViews()
    }

    fun onTabsRefreshed() {

    }

    /**
     * Batch extras are added only when a batch has loaded, while the student flag is always set;
     * the activity is started with request code 9433.
     */
    override fun openTimings() {
        val intent = Intent(this, BatchTimingActivity::class.java)
        batchDetail?.let {
            intent.putExtra("PARAM_BATCH_CODE", it.batchCode)
            intent.putExtra("PARAM_COURSE_ID", it.courseId)
            intent.putExtra("PARAM_BATCH_ID", it.batchId)
        }
        intent.putExtra("PARAM_IS_STUDENT", true)
        this.startActivityForResult(intent, 9433)
    }

    override fun onBatchDaysUpdated(batchDays: ArrayList<Day>, b: Boolean) {

    }

    fun setAttendanceNumber(num: Int, b: Boolean) {

    }

    override fun onBatchReady() {

    }

    override fun onFragmentReady() {

    }

    /**
     * Written by onArchiveChanged and read back through isBatchArchived; false until a change is
     * reported.
     */
    private var archived = false

    override fun isBatchArchived(): Boolean = archived

    override fun onArchiveChanged(archived: Boolean) {
        this.archived = archived
    }

    // The overview's tutor-only actions (edit, faculties, students, attendance) are hidden for students and parents.
    override fun openBatchUpdate(actionCode: Int, flag: Boolean) {}

    override fun openBatchSettings() {}

    override fun openStudentsTab(joinRequests: Boolean) {}

    override fun openAttendanceTab() {}

    /**
     * Only an overview that has already loaded data is reloaded; one never loaded is left for
     * onPageSelected to load when first shown.
     */
    fun refreshOverview() {
        overviewFragment?.let {
            if (it.isDataLoaded()) it.loadData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the announcement preview opened in openAnnouncementPreview
        if (requestCode == 765) {
            when (resultCode) {
                // 768 means the previewed announcement was deleted; 767 means it was edited. Both
                // pass the item back under "param_notice_item".
                768 -> {
                    // data and the extra can both be null, so the fragment may receive a null
                    // item, and the call is skipped when no announcement fragment exists.
                    val noticeHistoryItem = data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementFragment?.onNoticeDeleted(noticeHistoryItem)
                }

                767 -> {
                    val noticeHistoryItem = data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementFragment?.onNoticeUpdated(noticeHistoryItem)
                }
            }
        }
    }


    /**
     * Every back action, including the toolbar back icon, finishes with RESULT_OK and an empty
     * result intent.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * The binding is inflated and set before the extras are checked, so the layout exists even on
     * the early-finish path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (intent?.getStringExtra("PARAM_BATCH_CODE") != null) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            if (intent.hasExtra("param_open_tab") && intent.getStringExtra("param_open_tab") != null) {
                openTab = intent.getStringExtra("param_open_tab")
            }
        } else {
            // Returning here skips initPresenter, which is why onDestroy checks whether the
            // presenter was initialized.
            showToast("Error in displaying Batch !!")
            finish()
            return
        }
        initPresenter()
        batchCode?.let {
            // A logged-in parent fetches only once a child is selected; without one no batch is
            // requested, so onBatchLoaded never runs and the pager is never built.
            if (presenter.isParentLoggedIn()) {
                if (presenter.isChildSelected())
                    presenter.fetchBatchDetails(it)
            } else {
                presenter.fetchBatchDetails(it)
            }

        }

    }

    override fun onDestroy() {
        // The presenter is lateinit and is not injected when onCreate finished early, so detaching
        // without this check would throw.
        if (this::presenter.isInitialized) {
            presenter.detachView()
        }
        super.onDestroy()
    }

    /**
     * Sets RESULT_OK with an empty intent before finishing, so the caller always gets a result.
     */
    private fun finishWithResult() {
        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Runs from onTabsOrderLoaded after the batch is stored; it hides the settings icon and the
     * floating button, then builds the toolbar, the tabs and the toolbar texts in that order.
     */
    @SuppressLint("RestrictedApi")
    private fun setupViews() {
        binding.ivToolbarSettings.visibility = View.INVISIBLE
        binding.fabBatchDetails.visibility = View.GONE
        setupToolbar()
        setupTabs()
        setToolbarDetails()
    }

    private fun setToolbarDetails() {
        // The trim drops leading and trailing characters up to and including the space, so control
        // characters around the name are removed as well.
        binding.tvToolbarBatchName.text = batchDetail?.name?.trim { it <= ' ' }
        binding.tvToolbarSubject.text = batchDetail?.subjectName
        binding.tvToolbarClass.text = batchDetail?.courseName
    }

    /**
     * Injection must come before setView because the presenter is a lateinit field filled by
     * inject.
     */
    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Builds a new adapter on each call and fills it in one of two ways: the loaded tab order or a
     * fixed list; titles and fragments must be added in matching order because the adapter pairs
     * them by index.
     */
    private fun setupTabs() {
        pagerAdapter = BatchDetailsPagerAdapter(supportFragmentManager)
        val tabSize = tabsOrderSettings?.data?.tabs?.size
        // Uses the loaded order whenever it holds at least one tab; a null or empty order takes
        // the fixed list in the else branch.
        if (tabSize.isGreaterThan(0)) {
            // The overview tab always comes first, the active tabs follow in the loaded order
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            // The overview title is added first so its position is known, then findFragment is
            // asked for a fragment at that pager id and position; only when that yields no
            // OverviewFragment is a new one created from the batch and timings.
            overviewFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_overview))) as? OverviewFragment
            if (overviewFragment == null) {
                overviewFragment = OverviewFragment.newInstance(
                    batchDetail,
                    timings
                )
            }
            pagerAdapter.addFragment(overviewFragment)

            tabsOrderSettings?.data?.tabs?.let {
                it.forEach { model ->
                    if (model.isActive == null || model.isActive != 0) {
                        // Tab ids are compared with Analytics.BatchTabType values; an id that
                        // matches none of these branches adds neither a title nor a fragment.
                        if (model.tabId == Analytics.BatchTabType.ANNOUNCEMENTS.value) {
                            announcementFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_announcements)))
                                    as? AnnouncementHistoryFragment
                            if (announcementFragment == null) {
                                // With no batch loaded this stays null, and the null is still
                                // added to the adapter next to its title.
                                announcementFragment = batchDetail?.let { batch ->
                                    AnnouncementHistoryFragment.newInstance(
                                        batch.batchCode, batch.ownerId,
                                        null, null
                                    )
                                }
                            }
                            // The title shown is the label from the loaded settings, not the
                            // string resource used for the lookup above.
                            pagerAdapter.addTitle(model.label)
                            pagerAdapter.addFragment(announcementFragment)
                        } else if (model.tabId == Analytics.BatchTabType.STUDY_MATERIAL.value) {
                            studyMaterialFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_study_material)))
                                    as? StudyMaterialFragment
                            if (studyMaterialFragment == null) {
                                studyMaterialFragment = StudyMaterialFragment.newInstance(
                                    batchDetail,
                                    null,
                                    false, 0
                                )
                            }
                            pagerAdapter.addTitle(model.label)
                            pagerAdapter.addFragment(studyMaterialFragment)
                        } else if (model.tabId == Analytics.BatchTabType.ASSIGNMENTS.value) {
                            // The elvis falls through to a new fragment only when the lookup gives
                            // no HomeworkFragment; -1 and null are passed to newInstance
                            // unchanged.
                            val homeworkFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_homework)))
                                    as? HomeworkFragment
                                ?: batchDetail?.let { batch ->
                                    HomeworkFragment.newInstance(
                                        batch.batchCode,
                                        batch.batchId,
                                        -1,
                                        null
                                    )
                                }
                            pagerAdapter.addTitle(model.label)
                            pagerAdapter.addFragment(homeworkFragment)
                        } else if (model.tabId == Analytics.BatchTabType.TESTS.value) {
                            val testsFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_tests)))
                                    as? BatchDetailsTestsFragment
                                ?: BatchDetailsTestsFragment.newInstance(batchDetail, null)
                            pagerAdapter.addTitle(model.label)
                            pagerAdapter.addFragment(testsFragment)
                        } else if (model.tabId == Analytics.BatchTabType.VIDEOS.value) {
                            // An active videos tab is still left out when the presenter reports
                            // videos disabled, so neither its title nor its fragment is added.
                            if (presenter.isVideosEnabled()) {
                                val resourcesFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                                    pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_resources)))
                                        as? ResourcesFragment
                                    ?: ResourcesFragment.newInstance(batchDetail, null, false)
                                pagerAdapter.addTitle(model.label)
                                pagerAdapter.addFragment(resourcesFragment)
                            }
                        } else if (model.tabId == Analytics.BatchTabType.ATTENDANCE.value) {
                            // The batch callback is attached through apply only on a newly created
                            // fragment; a reused fragment keeps whatever callback it already had.
                            val attendanceFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_attendance))) as? StudentAttendanceFragment
                                ?: batchDetail?.let { batch ->
                                    StudentAttendanceFragment.newInstance(
                                        batch.batchCode,
                                        batch.batchId, null
                                    )
                                }?.apply {
                                    setBatchCallback(this@StudentBatchDetailsActivity)
                                }
                            pagerAdapter.addTitle(model.label)
                            pagerAdapter.addFragment(attendanceFragment)
                        } else if (model.tabId == Analytics.BatchTabType.LIVE_VIDEOS.value) {
                            val liveClassesFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_live))) as? LiveClassesFragment
                                ?: batchDetail?.let { batch ->
                                    LiveClassesFragment.newInstance(batch.batchId, Analytics.EntityType.BATCH.value)
                                }
                            pagerAdapter.addTitle(model.label)
                            pagerAdapter.addFragment(liveClassesFragment)
                        }
                    }
                }
            }
        } else {
            // All titles are added before any fragment, in the same order as the fragments below;
            // the resources title and fragment both depend on isVideosEnabled so the two lists
            // stay aligned, giving 8 tabs with videos enabled and 7 without.
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_attendance))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_homework))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_announcements))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_tests))
            if (presenter.isVideosEnabled()) pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_resources))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_study_material))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_live))

            overviewFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_overview))) as? OverviewFragment
            if (overviewFragment == null) {
                overviewFragment = OverviewFragment.newInstance(
                    batchDetail,
                    timings
                )
            }
            pagerAdapter.addFragment(overviewFragment)

            var attendanceFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_attendance))) as? StudentAttendanceFragment
            if (attendanceFragment == null) {
                attendanceFragment = batchDetail?.let { batch ->
                    StudentAttendanceFragment.newInstance(
                        batch.batchCode,
                        batch.batchId, null
                    )
                }
                // As in the ordered branch, the callback is set only when the fragment was just
                // created here.
                attendanceFragment?.setBatchCallback(this)
            }
            pagerAdapter.addFragment(attendanceFragment)

            // kotlin.run wraps the creation so a missing batch yields a null homework fragment
            // instead of a new one.
            val homeworkFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_homework))) as? HomeworkFragment
                ?: kotlin.run {
                    batchDetail?.let { batch ->
                        HomeworkFragment.newInstance(
                            batch.batchCode,
                            batch.batchId,
                            -1,
                            null
                        )
                    }
                }
            pagerAdapter.addFragment(homeworkFragment)
            announcementFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_announcements))) as? AnnouncementHistoryFragment
            if (announcementFragment == null) {
                announcementFragment = batchDetail?.let { batch ->
                    AnnouncementHistoryFragment.newInstance(
                        batch.batchCode, batch.ownerId,
                        null, null
                    )
                }
            }
            pagerAdapter.addFragment(announcementFragment)

            val testsFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_tests))) as? BatchDetailsTestsFragment
                ?: BatchDetailsTestsFragment.newInstance(batchDetail, null)
            pagerAdapter.addFragment(testsFragment)
            if (presenter.isVideosEnabled()) {

                val resourcesFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                    pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_resources))) as? ResourcesFragment
                    ?: ResourcesFragment.newInstance(batchDetail, null, false)
                pagerAdapter.addFragment(resourcesFragment)
            }
            studyMaterialFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_study_material))) as? StudyMaterialFragment
            if (studyMaterialFragment == null) {
                studyMaterialFragment = StudyMaterialFragment.newInstance(
                    batchDetail,
                    null,
                    false, 0
                )
            }
            pagerAdapter.addFragment(studyMaterialFragment)

            var liveClassesFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_live))) as? LiveClassesFragment
            if (liveClassesFragment == null) {
                liveClassesFragment = batchDetail?.let { batch ->
                    LiveClassesFragment.newInstance(batch.batchId, Analytics.EntityType.BATCH.value)
                }
            }
            pagerAdapter.addFragment(liveClassesFragment)
        }

        binding.viewPagerBatchDetails.adapter = pagerAdapter
        // Setting the limit to the page count keeps every page alive; with 8 tabs the limit is 8,
        // so no fragment is destroyed when the user swipes.
        binding.viewPagerBatchDetails.offscreenPageLimit = pagerAdapter.count
        // Linking after the adapter is set lets the tab layout take its tab titles from the
        // adapter.
        binding.tabLayout.setupWithViewPager(binding.viewPagerBatchDetails)

        binding.viewPagerBatchDetails.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(first: Int, second: Float, third: Int) {

            }

            // Each selected page loads its data the first time it is shown, updates
            // isHomeworkPage, and logs analytics for the title at the pager's current item when a
            // batch is loaded.
            override fun onPageSelected(position: Int) {
                val currentFragment = pagerAdapter.getItem(position) as BaseFragment
                if (!currentFragment.isDataLoaded()) {
                    currentFragment.loadData()
                }
                isHomeworkPage = currentFragment is HomeworkFragment
                batchDetail?.let {
                    logTabAnalytics(pagerAdapter.getPageTitle(binding.viewPagerBatchDetails.currentItem), it.batchId, it.batchCode)
                }

            }
        })
        // The requested tab is selected only after the adapter and listener are attached, so the
        // selection passes through onPageSelected.
        if (openTab != null) {
            selectOpenTab()
        }
    }

    /**
     * Maps the tab title to an analytics action by upper-casing it with Locale.ROOT, so "Live
     * Classes" becomes "LIVE CLASSES" and gives "Live classes tab click". A title matching no case
     * leaves the action empty and nothing is tracked; any exception is passed to ErrorLogger.
     */
    private fun logTabAnalytics(tabName: CharSequence?, batchId: Int, batchCode: String) {
        try {
            var action: String = ""
            when (tabName.toString().toUpperCase(Locale.ROOT)) {
                "OVERVIEW" -> {
                    action = "Batch overview Click"
                }
                "STUDENTS" -> {
                    action = "Students tab click"
                }
                "ASSIGNMENTS" -> {
                    action = "Assignment tab click"
                }
                "ANNOUNCEMENTS" -> {
                    action = "Announcement tab click"
                }
                "TESTS" -> {
                    action = "Tests tab click"
                }
                "VIDEOS" -> {
                    action = "Videos tab click"

                }
                "LIVE CLASSES" -> {
                    action = "Live classes tab click"

                }
                "STUDY MATERIAL" -> {
                    action = "Study material tab click"

                }
                "ATTENDANCE" -> {
                    action = "Attendance tab click"
                }
            }
            if (action != "") {
                // The event carries the action under "ACTION" together with the batch id and code.
                val map = HashMap<String, Any?>()
                map["ACTION"] = action
                map["batchId"] = batchId
                map["batchCode"] = batchCode
                AnalyticsTracker.track(map, this@StudentBatchDetailsActivity)
            }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /**
     * Does nothing before setupTabs has built the adapter; the change is posted to the pager so it
     * runs after the current layout pass.
     */
    fun selectOpenTab() {
        if (this::pagerAdapter.isInitialized) {
            binding.viewPagerBatchDetails.post {
                // Known fragment tags map to their tabs through the string-resource titles;
                // "ResourcesFragment" is matched as a literal string.
                if (openTab == OverviewFragment.TAG) {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_overview))
                } else if (openTab == StudentAttendanceFragment.TAG) {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_attendance))

                } else if (openTab == AnnouncementHistoryFragment.TAG) {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_announcements))
                } else if (openTab == BatchDetailsTestsFragment.TAG) {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_tests))
                } else if (openTab == "ResourcesFragment") {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_resources))
                } else if (openTab == HomeworkFragment.TAG) {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_homework))
                } else if (openTab == pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_study_material)).toString()) {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_study_material))
                } else if (openTab == pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_live)).toString()) {
                    binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter.getPosition(getString(R.string.view_pager_batch_details_live))
                } else {
                    // Any other value is upper-cased and looked up as a title, so "tests" is
                    // looked up as "TESTS"; the pager moves only when the result is non-null and
                    // below the page count.
                    val tabPos = pagerAdapter.getPosition(openTab?.toUpperCase(Locale.ROOT))
                    if (!tabPos.isNull() && tabPos < pagerAdapter.count) binding.viewPagerBatchDetails.currentItem = tabPos
                }
            }
        }
    }

    /**
     * Orders tabs by ascending position; equal positions compare as 0, and sortWith keeps their
     * loaded order.
     */
    private object TabComparator : Comparator<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> {

        override fun compare(
            tab: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel,
            t1: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel
        ): Int {
            return tab.position.compareTo(t1.position)
        }
    }

    /**
     * Request code 765 is the one onActivityResult checks to route the preview's delete and edit
     * results to the announcement fragment.
     */
    override fun openAnnouncementPreview(noticeHistoryItem: NoticeHistoryItem) {
        val intent = Intent(this, AnnouncementPreviewActivity::class.java)
        intent.putExtra("param_notice_item", noticeHistoryItem)
        batchDetail?.let {
            intent.putExtra("PARAM_BATCH_CODE", it.batchCode)
        }
        startActivityForResult(intent, 765)
    }

    companion object
}
