/*
 * Shows one batch's details as a tabbed pager for a tutor and routes every tab's callbacks and
 * child-screen results back into it. onCreate reads the batch code and asks the view model to load
 * the batch. A successful batch load calls setBatch, which stores the batch and its co-owner
 * settings and then requests the tab order. A successful tab-order load calls applyTabsOrder,
 * which builds the pager and its fragments and then requests co-owner settings. Each fragment is
 * created with whatever batch and co-owner settings exist at that moment, so this load order
 * matters. The fragment fields, the batch and the co-owner settings are shared state, refreshed
 * from onActivityResult and from two local broadcast receivers.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment
import co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import co.valmera.gca.R
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import co.valmera.app.data.analytics.AnalyticsTracker
import app.analytics.EventLogger
import co.valmera.gca.databinding.ActivityBatchDetailsBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.live.LiveClassesFragment
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.utils.BooleanToVisibility
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter
import co.valmera.app.ui.tutor.batch.BatchDetailsViewModel
import co.valmera.app.ui.tutor.batch.attendance.TutorAttendanceFragment
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.events.BatchUpdatedEvent
import co.valmera.app.utils.events.OverviewRefreshEvent
import m.q.a.g.c
import m.q.a.h.b
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment

/**
 * Implements the listener interfaces of its tab fragments, so those fragments call straight back
 * into this activity to switch tabs, open child screens or check premium state.
 * View.OnClickListener serves the back, settings and FAB buttons.
 */
class BatchDetailsActivity :
    BaseActivity(),
    OverviewFragment.Listener,
    AnnouncementHistoryFragment.AnnouncementListener,
    TutorAttendanceFragment.AttendanceListener,
    BatchDetailsTestsFragment.OnFragmentInteractionListener,
    StudentsFragment.StudentsFragmentListener,
    ResourcesFragment.OnFragmentInteractionListener,
    StudyMaterialFragment.FragmentListener,
    HomeworkFragment.HomeworkListener,
    View.OnClickListener {

    /**
     * Inflated first thing in onCreate; every view access below goes through it.
     */
    private lateinit var binding: ActivityBatchDetailsBinding
    /**
     * Read from the PARAM_BATCH_CODE extra in onCreate. It is also the key passed to loadBatch and
     * loadTabsOrder.
     */
    var batchCode: String? = null
    /**
     * Null until the batch LiveData reports SUCCESS. It is replaced when the update screen answers
     * result 12311 to request 9432.
     */
    private var batchDetails: BatchList? = null
    /**
     * Created only in setupViewPager, which runs after the tab order arrives. Until then every
     * tab-switching method here finds it null and does nothing.
     */
    private var pagerAdapter: BatchDetailsPagerAdapter? = null
    lateinit var viewModel: BatchDetailsViewModel
    /**
     * Holds a fragment tag or a tab title from the param_open_tab extra. selectOpenTab matches it
     * once the pager is built.
     */
    private var openTab: String? = null
    /**
     * One-shot flag from PARAM_OPEN_TAB_JOIN. setupViewPager clears it after acting on it, so the
     * requested-students screen opens at most once per build.
     */
    private var openJoinTab = false
    /**
     * Rewritten on every page change. It is true only while a HomeworkFragment page is selected.
     */
    private var joinTabPending: Boolean = false
    /**
     * These fragment references are set by the setup*Tab methods. Each stays null when its tab is
     * skipped or when the ids it needs are missing, so every use goes through a safe call.
     */
    private var overviewFragment: OverviewFragment? = null
    private var studentsFragment: BatchStudentFragment? = null
    private var liveFragment: LiveClassesFragment? = null
    private var announcementFragment: AnnouncementHistoryFragment? = null
    private var testsFragment: BatchDetailsTestsFragment? = null
    private var resourcesFragment: ResourcesFragment? = null
    private var studyMaterialFragment: StudyMaterialFragment? = null
    private var homeworkFragment: HomeworkFragment? = null
    private var attendanceFragment: TutorAttendanceFragment? = null
    /**
     * Taken from the loaded batch in setBatch. applyCoownerPermissions later changes its fields in
     * place, so every fragment holding the same object sees the new values.
     */
    private var coownerSettings: BatchCoownerSettings? = null
    /**
     * Filled from the param_coowner_settings list that the settings screen returns.
     */
    private var coownerSettingsList: ArrayList<BatchCoownerSettingsModel>? = null
    /**
     * Assigned only when the server returns at least one tab. While it is null, setupViewPager
     * uses the fixed default tab order.
     */
    private var tabsOrderSettings: BatchTabsOrderSettings? = null
    private var archived: Boolean = false
    /**
     * Shared analytics map holding batchId, batchName and batchCode. The page listener also writes
     * batchTab into this same map.
     */
    private val analyticsParams: HashMap<String, Any> = HashMap()

    companion object {
        const val TIMINGS_REQUEST_CODE = 9433
    }

    /**
     * Adds an announcement to the announcements tab when an announcement_broadcast_event arrives.
     * The extra is cast straight to NoticeHistoryItem, and nothing happens when that tab was never
     * created.
     */
    private val newAnnouncementReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val announce: NoticeHistoryItem =
                intent.getParcelableExtra<Parcelable>("param_new_announcement") as NoticeHistoryItem
            announcementFragment?.addNewAnnouncement(announce)
        }
    }

    /**
     * Asks the homework tab to reload when an API_CREATE_TUTOR_HW broadcast arrives. It does
     * nothing when no homework tab exists.
     */
    private val newHomeworkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (homeworkFragment != null) {
                homeworkFragment?.refreshHomework()
            }
        }
    }

    /**
     * Returns the live map, not a copy. A key put in by a caller, such as batchTab from the page
     * listener, stays in it for every later event.
     */
    fun getAnalyticsParams(): HashMap<String, Any> {
        return analyticsParams
    }

    /**
     * Builds the user JSON passed to b.a in showSurvey. Each field is written inside its own try,
     * so one failing lookup drops only that key. If getCurrentUser throws, user is null and the
     * other fields are still attempted. A null value given to org.json put leaves that key absent.
     */
    private fun buildUserDetailsJson(): JSONObject {
        val user: UserBaseModel? = try {
            viewModel.getCurrentUser()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val json = JSONObject()
        try {
            json.put("userId", user?.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            json.put("email", user?.email)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            json.put("orgCode", viewModel.getOrgDetails()?.orgCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            json.put("orgId", viewModel.getOrgDetails()?.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            json.put("isTutorPremium", if (viewModel.isTutorPremium()) 1 else 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Maps type 1 to STUDENT and 2 to PARENT. Any other value, including a null user,
            // becomes TUTOR.
            val userType = when (user?.type) {
                1 -> "STUDENT"
                2 -> "PARENT"
                else -> "TUTOR"
            }
            json.put("userType", userType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Drops the first three characters of the mobile number. A number shorter than three
            // characters throws, the exception is caught, and phoneNo is left out. A null mobile
            // gives a null phone, so the key is not set.
            val phone: String? = user?.mobile?.substring(3)
            json.put("phoneNo", phone)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }

    /**
     * Registers three observers tied to this activity's lifecycle. The batch and tab-order
     * observers show and hide the shared loading indicator, and errors reach onError. Batch
     * success feeds setBatch and tab-order success feeds applyTabsOrder, which forms the chain
     * that builds the screen. The batch-code observer only reacts to SUCCESS and passes its value
     * to the survey check.
     */
    private fun observeViewModel() {
        viewModel.getBatchLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(it.error?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    setBatch(it.data)
                }
                else -> {}
            }
        }

        // A SUCCESS with null data does nothing, so the pager is never built in that case.
        viewModel.getTabsOrderLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(it.error?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    it.data?.let { settings ->
                        applyTabsOrder(settings)
                    }
                }
                else -> {}
            }
        }

        // LOADING and ERROR are ignored here, so a failed lookup shows no message and no spinner.
        viewModel.getBatchCodeLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    it.data?.let { hash ->
                        startSurveyIfNeeded(hash)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Launched with request 1231. When that request returns OK with a non-empty batch code,
     * onActivityResult restarts this screen for the new batch.
     */
    private fun openCreateBatch() {
        val intent = Intent(this, CreateBatchActivity::class.java)
        intent.putExtra("param_batch_details", batchDetails)
        startActivityForResult(intent, 1231)
    }

    /**
     * Posted to the pager so it runs after the adapter set just before it is attached. Known
     * fragment tags, plus a few literal class names, are mapped to the localized title of their
     * tab, and the pager jumps to that title's position. When the adapter cannot give a position,
     * 0 is used, which is the overview tab.
     */
    private fun selectOpenTab() {
        binding.viewPagerBatchDetails.post {
            if (pagerAdapter != null) {
                when (openTab) {
                    OverviewFragment.TAG -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_overview))
                            ?: 0
                    StudentsFragment.TAG -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_students))
                            ?: 0
                    "TutorAttendanceFragment" -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_attendance))
                            ?: 0
                    AnnouncementHistoryFragment.TAG -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_announcements))
                            ?: 0
                    BatchDetailsTestsFragment.TAG -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_tests))
                            ?: 0
                    "ResourcesFragment" -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_resources))
                            ?: 0
                    "HomeworkFragment" -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_homework))
                            ?: 0
                    "StudyMaterialFragment" -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_study_material))
                            ?: 0
                    "LiveClassesFragment" -> binding.viewPagerBatchDetails.currentItem =
                        pagerAdapter?.getPositionForTitle(getString(R.string.view_pager_batch_details_live))
                            ?: 0
                    else -> {
                        // Any other value is treated as a title and upper-cased with the default
                        // locale before lookup; for example "tests" is looked up as "TESTS". The
                        // jump happens only when the position differs from
                        // Analytics.YesNo.NO.value and is below the page count. With 5 pages, an
                        // index of 7 is ignored.
                        val openTabIndex = pagerAdapter?.getPositionForTitle(openTab?.uppercase(Locale.getDefault()))
                            ?: Analytics.YesNo.NO.value
                        if (openTabIndex != Analytics.YesNo.NO.value && openTabIndex < (pagerAdapter?.count
                                ?: 0)
                        ) {
                            binding.viewPagerBatchDetails.currentItem = openTabIndex
                        }
                    }
                }
            }
        }
    }

    fun setBatchArchived(archived: Boolean) {
        this.archived = archived
    }

    /**
     * Always returns a non-null value, even though the override allows null.
     */
    override fun isBatchArchived(): Boolean? {
        return archived
    }

    /**
     * The subject and separator views are hidden on every call. The class label shows OWNER only
     * when the view model says the current user owns the batch, and FACULTY otherwise.
     */
    private fun updateToolbar() {
        binding.tvToolbarBatchName.text = batchDetails?.name?.trim()
        binding.tvToolbarSubject.visibility = View.GONE
        binding.tvToolbarSeprator.visibility = View.GONE

        if (viewModel.isOwner(batchDetails?.ownerId)) {
            binding.tvToolbarClass.text = Analytics.BatchRole.OWNER.toString()
        } else {
            binding.tvToolbarClass.text = Analytics.BatchRole.FACULTY.toString()
        }
    }

    /**
     * Injects this activity through activityComponent.
     */
    private fun initPresenter() {
        activityComponent.inject(this)
    }

    /**
     * Builds the adapter by appending titles and fragments in pairs, so a title's position matches
     * its fragment's position. The server order is used when it has tabs, and the fixed default
     * order otherwise. Then the adapter is attached, a page listener is registered, the requested
     * tab is selected and the one-time join flow runs.
     */
    private fun setupViewPager() {
        pagerAdapter = BatchDetailsPagerAdapter(supportFragmentManager)
        // The server-ordered path always puts the overview first, whatever positions the server
        // sends.
        if (tabsOrderSettings != null && tabsOrderSettings?.data?.tabs!!.size > 0) {
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_overview))
            setupOverviewTab()
            for (item in tabsOrderSettings?.data?.tabs!!) {
                // A null isActive counts as active, and only 0 hides a tab. A tabId that matches
                // no case adds neither a title nor a fragment, which keeps titles and fragments
                // aligned.
                if (item.isActive == null || item.isActive != 0) {
                    when (item.tabId) {
                        // The attendance tab is looked up by the server label, through
                        // addAttendanceTab, rather than by the localized string.
                        Analytics.BatchTabType.ATTENDANCE.value -> {
                            pagerAdapter?.addTitle(item.label)
                            addAttendanceTab(item)
                        }
                        Analytics.BatchTabType.ANNOUNCEMENTS.value -> {
                            pagerAdapter?.addTitle(item.label)
                            setupAnnouncementsTab()
                        }
                        Analytics.BatchTabType.STUDENTS.value -> {
                            pagerAdapter?.addTitle(item.label)
                            setupStudentsTab()
                        }
                        Analytics.BatchTabType.ASSIGNMENTS.value -> {
                            pagerAdapter?.addTitle(item.label)
                            setupHomeworkTab()
                        }
                        Analytics.BatchTabType.TESTS.value -> {
                            pagerAdapter?.addTitle(item.label)
                            setupTestsTab()
                        }
                        Analytics.BatchTabType.VIDEOS.value -> {
                            pagerAdapter?.addTitle(item.label)
                            setupResourcesTab()
                        }
                        Analytics.BatchTabType.STUDY_MATERIAL.value -> {
                            pagerAdapter?.addTitle(item.label)
                            setupStudyMaterialTab()
                        }
                        Analytics.BatchTabType.LIVE_VIDEOS.value -> {
                            pagerAdapter?.addTitle(item.label)
                            setupLiveTab()
                        }
                    }
                }
            }
        } else {
            // Default order: overview, students, attendance, homework, announcements, tests,
            // optional resources, study material, live. The resources title and the resources
            // fragment are gated by the same hasResourcesAccess check, so both lists stay the same
            // length.
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_overview))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_students))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_attendance))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_homework))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_announcements))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_tests))
            if (viewModel.hasResourcesAccess()) {
                pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_resources))
            }
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_study_material))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_live))

            setupOverviewTab()
            setupStudentsTab()
            setupAttendanceTab()
            setupHomeworkTab()
            setupAnnouncementsTab()
            setupTestsTab()
            if (viewModel.hasResourcesAccess())
                setupResourcesTab()
            setupStudyMaterialTab()
            setupLiveTab()
        }

        pagerAdapter?.let {
            binding.viewPagerBatchDetails.adapter = pagerAdapter
            // The offscreen limit equals the page count, so ViewPager keeps every page alive. The
            // fragment fields therefore keep pointing at attached fragments while the user swipes.
            binding.viewPagerBatchDetails.offscreenPageLimit = it.count
            binding.tabLayout.setupWithViewPager(binding.viewPagerBatchDetails)
        }

        binding.viewPagerBatchDetails.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // On every page change: loads the page's data the first time it is shown, tracks
            // whether homework is showing, hides the FAB, and logs the tab both through
            // EventLogger and through sendTabAnalytics. Every adapter item is assumed to be a
            // BaseFragment.
            override fun onPageSelected(position: Int) {
                val fragment = pagerAdapter?.getItem(position) as BaseFragment
                if (!fragment.isDataLoaded) {
                    fragment.loadData()
                }
                joinTabPending = fragment is HomeworkFragment

                // The FAB is hidden on every switch. A tab that wants it shown again has to call
                // setFabVisible.
                binding.fabBatchDetails.visibility = View.GONE
                val messageBatch: HashMap<String, Any> = getAnalyticsParams()
                // batchTab is written into the shared analyticsParams map, so it stays there for
                // later events until the next switch overwrites it.
                messageBatch["batchTab"] = (pagerAdapter
                    ?.getPageTitle(binding.viewPagerBatchDetails.currentItem)).toString()
                EventLogger.trackEvent(
                    this@BatchDetailsActivity,
                    messageBatch
                )

                // Tab analytics is sent only when both the batch id and the batch code are
                // non-null.
                batchDetails?.batchId?.let { batchId ->
                    batchDetails?.batchCode?.let { batchCode ->
                        sendTabAnalytics(
                            pagerAdapter?.getPageTitle(binding.viewPagerBatchDetails.currentItem),
                            batchId,
                            batchCode
                        )
                    }
                }

                // Tells the attendance fragment whether it is now the visible page. A failure is
                // logged and does not stop the page switch.
                try {
                    attendanceFragment?.setSelected(fragment is TutorAttendanceFragment)
                } catch (ex: Exception) {
                    ErrorLogger.logError(ex)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        if (openTab != null) {
            selectOpenTab()
        }
        // The requested-students screen opens only for the batch owner, when ownerId is not -1, or
        // for a co-owner whose studentManagementPermission equals YES.
        if (openJoinTab) {
            openJoinTab = false

            if ((batchDetails?.ownerId != -1 && viewModel.isOwner(
                    batchDetails?.ownerId
                )) || coownerSettings?.studentManagementPermission == Analytics.YesNo.YES.value
            ) {
                val intent = Intent(this, RequestedStudentsActivity::class.java)
                intent.putExtra("PARAM_BATCH_CODE", batchCode)
                intent.putExtra(
                    "PARAM_BATCH_SHARE_MESSAGE",
                    batchDetails?.shareMessage
                )
                intent.putExtra("PARAM_BATCH_ID", batchDetails?.batchId)
                intent.putExtra(
                    "PARAM_BATCH_OWNER_ID",
                    batchDetails?.ownerUserId
                )
                intent.putExtra("PARAM_IS_ONLINE_BATCH", false)
                intent.putExtra("param_coowner_settings", coownerSettings)
                // isFragmentActive is evaluated here for the premium flag. It can also show a
                // toast, a dialog or a snackbar as it does so.
                intent.putExtra("PARAM_IS_BATCH_PREMIUM", isFragmentActive())
                startActivity(intent)
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
    }

    /**
     * The pager is built before updateToolbar runs. Both read batchDetails, so this runs only
     * after setBatch has stored the batch.
     */
    private fun setupUi() {
        setupToolbar()
        setupViewPager()
        updateToolbar()
        Day.getDaysList(true)
    }

    fun isJoinTabPending(): Boolean {
        return joinTabPending
    }

    /**
     * First copies any returned permission list into coownerSettings, then hands that object to
     * each existing fragment. The attendance fragment is updated only when the settings are
     * non-null, because its setter takes a non-null value.
     */
    private fun refreshFragmentsSettings() {
        coownerSettingsList?.let {
            applyCoownerPermissions(it)
        }

        overviewFragment?.setCoownerSettings(coownerSettings)
        announcementFragment?.setCoownerSettings(coownerSettings)
        if (attendanceFragment != null && coownerSettings != null) {
            coownerSettings?.let { attendanceFragment?.setCoownerSettings(it) }
        }
        testsFragment?.setCoownerSettings(coownerSettings)
        studentsFragment?.setCoownerSettings(coownerSettings)
        resourcesFragment?.setCoownerSettings(coownerSettings)
        studyMaterialFragment?.setCoownerSettings(coownerSettings)
        homeworkFragment?.setCoownerSettings(coownerSettings)
    }

    /**
     * Passes the hash and the user JSON to b.a and runs an anonymous c with the result. The
     * returned JSON must hold a survey_status object and an html string. When collector_closed is
     * false, a feedback fragment is stored on ValmeraApplication and SMSurveyActivity starts with
     * the hash and screen "BATCH". Otherwise the stored fragment is cleared. A missing key throws
     * JSONException, which is printed, and no survey opens.
     */
    private fun showSurvey(hash: String) {
        val SM_COLLECTOR_URL = b.a(hash, buildUserDetailsJson())
        object : c() {
            override fun onPostExecute(response: JSONObject) {
                try {
                    val surveyStatus: JSONObject = response.getJSONObject("survey_status")
                    val html = response.getString("html")
                    if (!surveyStatus.getBoolean("collector_closed")) {
                        ValmeraApplication.feedbackFragment =
                            SMFeedbackFragment.a(SM_COLLECTOR_URL, html, true)
                        startActivity(
                            Intent(
                                this@BatchDetailsActivity,
                                SMSurveyActivity::class.java
                            ).putExtra(
                                "PARAM_SURVEY_MONKEY_HASH",
                                hash
                            ).putExtra("PARAM_SURVEY_MONKEY_SCREEN", "BATCH")
                        )
                    } else {
                        ValmeraApplication.feedbackFragment = null
                    }
                } catch (e2: JSONException) {
                    e2.printStackTrace()
                }
            }
        }.execute(SM_COLLECTOR_URL)
    }

    /**
     * Copies each typed entry onto the matching permission field of coownerSettings. Entries with
     * a null type are skipped, unknown types are ignored, and for a repeated type the last entry
     * wins. When coownerSettings is null, nothing changes.
     */
    private fun applyCoownerPermissions(settingsList: ArrayList<BatchCoownerSettingsModel>) {
        for (setting in settingsList) {
            when (setting.type ?: continue) {
                "ATTENDANCE" -> {
                    coownerSettings?.attendancePermission = setting.value
                }
                "ANNOUNCEMENT" -> {
                    coownerSettings?.announcementPermission = setting.value
                }
                "STUDENT" -> {
                    coownerSettings?.studentManagementPermission = setting.value
                }
                "TEST" -> {
                    coownerSettings?.testPermission = setting.value
                }
                "BATCH" -> {
                    coownerSettings?.batchEditPermission = setting.value
                }
                "VIDEO" -> {
                    coownerSettings?.resourceManagementPermission = setting.value
                }
                "ASSIGNMENT" -> {
                    coownerSettings?.homeworkManagementPermission = setting.value
                }
            }
        }
    }

    /**
     * Jumps to the position of the localized announcements title. Nothing happens before the pager
     * exists.
     */
    override fun openAnnouncementTab() {
        pagerAdapter?.let {
            binding.viewPagerBatchDetails.currentItem =
                it.getPositionForTitle(getString(R.string.view_pager_batch_details_announcements))
        }
    }

    /**
     * Decides whether batch actions are allowed, checked in this order. An archived batch shows a
     * toast and returns false. A missing batch, or an owner premium status other than NO, returns
     * true. When the owner's premium has expired, the owner gets the upgrade dialog and false. Any
     * other user gets a snackbar and false. onResume and setBatch call this only for these side
     * effects, so an expired owner sees the dialog on every resume.
     */
    override fun isFragmentActive(): Boolean =
        if (archived) {
            showToastRes(R.string.archive_batch)
            false
        } else if (batchDetails == null || batchDetails!!.ownerPremiumStatus != Analytics.YesNo.NO.value) {
            /*Owner Pro is active*/
            true
        } else if (viewModel.isOwner(batchDetails?.ownerId)) {
            /*Owner Pro Expired*/
            UpgradeProTutorFragment().show(supportFragmentManager, UpgradeProTutorFragment.TAG)
            false
        } else {
            /*Non-owner, owner's Pro expired*/
            showErrorSnackbarRes(R.string.premium_expired_purchase_again, false)
            false
        }

    override val batch: BatchList?
        get() = batchDetails

    /**
     * Opens the timings screen with request TIMINGS_REQUEST_CODE, whose result reloads the
     * overview. The edit permission is 1 when the user can edit timings and is premium, or owns
     * the batch. Otherwise it is the batch's own co-owner batchEditPermission, which may be null.
     */
    override fun openTimings() {
        val intent = Intent(this, BatchTimingActivity::class.java)
        intent.putExtra("PARAM_BATCH_CODE", batchDetails?.batchCode)
        intent.putExtra("PARAM_COURSE_ID", batchDetails?.courseId)
        intent.putExtra("PARAM_BATCH_ID", batchDetails?.batchId)
        intent.putExtra("PARAM_BATCH_OWNER_ID", batchDetails?.ownerId)
        intent.putExtra("PARAM_BATCH_OWNER_UID", batchDetails?.ownerUserId)
        intent.putExtra("PARAM_BATCH_OWNER_NAME", batchDetails?.ownerName)
        intent.putExtra(
            "PARAM_HAS_EDIT_PERM",
            if ((viewModel.canEditTimings() && viewModel.isTutorPremium()) || viewModel.isOwner(
                    batchDetails?.ownerId
                )
            ) 1 else batchDetails?.batchCoownerSettings?.batchEditPermission
        )
        startActivityForResult(intent, TIMINGS_REQUEST_CODE)
    }

    override fun getActivityComponent(): ActivityComponent = activityComponent

    /**
     * Opens the add-students screen with add type 4 and request 101. When students are added,
     * onActivityResult refreshes the students and overview tabs.
     */
    override fun onStudentsEmpty() {
        val intent = Intent(this, AddStudentsActivity::class.java)
        intent.putExtra("PARAM_BATCH_ID", batchDetails?.batchId)
        intent.putExtra("PARAM_BATCH_CODE", batchDetails?.batchCode)
        intent.putExtra("param_add_type", 4)
        startActivityForResult(intent, 101)
    }

    override fun openAddStudents() {
        onStudentsEmpty()
    }

    /**
     * Does nothing when there is no students tab. Otherwise it sets the requested or current
     * student filter before switching to the students page, so the page shows the new filter.
     */
    override fun openStudentsTab(isNotice: Boolean) {
        if (studentsFragment != null) {
            if (isNotice) {
                studentsFragment?.onStatusChanged(Analytics.StudentStatus.REQUESTED.value)
            } else {
                studentsFragment?.onStatusChanged(Analytics.StudentStatus.CURRENT.value)
            }
            pagerAdapter?.let {
                binding.viewPagerBatchDetails.currentItem =
                    it.getPositionForTitle(getString(R.string.view_pager_batch_details_students))
            }
        }
    }

    override fun updateStudentCount(studentsCount: Int) {}

    override fun setShareEnabled(enable: Boolean) {}

    override fun onFragmentReady() {}

    fun checkOverviewLoaded() {
        if (overviewFragment != null) {
            overviewFragment!!.isDataLoaded
        }
    }

    /**
     * Opens the settings screen with request 1222, and only when isFragmentActive allows it.
     * trackSettingsClick receives the map while it holds only id and code. Name, category,
     * subject, course and action are added afterwards for AnalyticsTracker. An analytics failure
     * is logged and does not block navigation.
     */
    override fun openBatchSettings() {
        if (isFragmentActive()) {
            try {
                val params = HashMap<String, Any>()
                val batchData = batchDetails
                if (batchData != null) {
                    params["batchId"] = batchData.batchId
                    params["batchCode"] = batchData.batchCode
                    EventLogger.trackSettingsClick(this, params)
                    params["batchName"] = batchData.name
                    params["batchCategory"] = batchData.categoryName
                    params["batchSubject"] = batchData.subjectName
                    params["batchCourse"] = batchData.courseName
                    params["ACTION"] = "Batch settings click"
                    AnalyticsTracker.track(params, this)
                }
            } catch (ex: Exception) {
                ErrorLogger.logError(ex)
            }
            val intent = Intent(this, BatchSettingsActivity::class.java)
            intent.putExtra("param_batch_details", batchDetails)
            intent.putExtra("param_coowner_settings", coownerSettings)
            startActivityForResult(intent, 1222)
        }
    }

    /**
     * Routes each child screen's result by request code. Most branches push updated batch or
     * co-owner data into the existing fragments instead of rebuilding the pager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // Only a non-empty param_added_students list resets the students filter and sends
                // the batch-updated and overview-refresh events. The overview reloads on any OK
                // result that has data.
                if (data.getParcelableArrayListExtra<Parcelable>(
                        "param_added_students"
                    )?.size ?: 0 > 0
                ) {
                    studentsFragment?.onStatusChanged(Analytics.StudentStatus.CURRENT.value)
                    (applicationContext as ValmeraApplication).primaryEventBus.send(
                        BatchUpdatedEvent(false)
                    )
                    (applicationContext as ValmeraApplication).primaryEventBus.send(OverviewRefreshEvent())
                }
                overviewFragment?.loadData()
            }
        } else if (requestCode == 1222) {
            // Every settings result except 12322 first reads the returned co-owner list and
            // refreshes the fragments, then runs its follow-up action. A missing extra sets the
            // list to null, and refreshFragmentsSettings then skips applying it.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    coownerSettingsList =
                        data?.getParcelableArrayListExtra<BatchCoownerSettingsModel>("param_coowner_settings")
                    refreshFragmentsSettings()
                }

                12311 -> {
                    coownerSettingsList =
                        data?.getParcelableArrayListExtra<BatchCoownerSettingsModel>("param_coowner_settings")
                    refreshFragmentsSettings()
                    // Opened from settings, so openBatchUpdate skips its edit-click analytics.
                    // Because 12311 is not 1231190, OPEN_TIMING is false.
                    openBatchUpdate(12311, true)
                }

                12326 -> {
                    coownerSettingsList =
                        data?.getParcelableArrayListExtra<BatchCoownerSettingsModel>("param_coowner_settings")
                    refreshFragmentsSettings()
                    openCreateBatch()
                }

                12321 -> {
                    coownerSettingsList =
                        data?.getParcelableArrayListExtra<BatchCoownerSettingsModel>("param_coowner_settings")
                    refreshFragmentsSettings()
                    try {
                        val batchData = batchDetails
                        if (batchData != null) {
                            AnalyticsTracker.track(HashMap<String, Any>().apply {
                                this["ACTION"] = "Batch settings edit timing icon click"
                                this["batchId"] = batchData.batchId
                                this["batchCode"] = batchData.batchCode
                                this["batchName"] = batchData.name
                                this["batchCategory"] = batchData.subjects
                                this["batchCourse"] = batchData.courseName
                            }, this@BatchDetailsActivity)
                        }
                    } catch (ex: Exception) {
                        ErrorLogger.logError(ex)
                    }
                    openTimings()
                }

                12322 -> {
                    // Passes the settings screen's result on by closing this screen with the same
                    // 12322 code.
                    finishWithResult()
                }
            }
        } else if (requestCode == 9432) {
            when (resultCode) {
                // Result 1001 from the update screen reopens settings, and that again goes through
                // the isFragmentActive check.
                1001 -> {
                    openBatchSettings()
                }
                12311 -> {
                    // Replaces the batch with the returned parcel, which is null if the extra is
                    // missing. It then pushes the new batch to the toolbar, overview and tests.
                    batchDetails = data?.getParcelableExtra("param_batch_details")
                    updateToolbar()
                    overviewFragment?.let {
                        it.setBatchList(batchDetails)
                        it.refreshBatchDetails()
                    }
                    testsFragment?.setBatchDetails(batchDetails)
                    // Announcements and students receive the new code only when the new batch has
                    // a non-null ownerId.
                    batchDetails?.ownerId?.let {
                        announcementFragment?.updateBatchInfo(batchDetails?.batchCode, it)
                        studentsFragment?.updateBatchInfo(batchDetails?.batchCode, it)
                    }
                    if (data?.getBooleanExtra("OPEN_TIMING", false) == true) {
                        openTimings()
                    }
                }
            }
        } else if (requestCode == 765) {
            // Announcement preview results are dropped when there is no announcements tab to
            // update.
            if (announcementFragment == null) return
            when (resultCode) {
                // The preview answers 768 for a deleted notice and 767 for an edited one.
                768 -> {
                    if (data != null) {
                        val deletedItem =
                            data.getParcelableExtra<Parcelable>("param_notice_item") as NoticeHistoryItem
                        announcementFragment?.onNoticeDeleted(deletedItem)
                    }
                }
                767 -> {
                    if (data != null) {
                        val updatedItem =
                            data.getParcelableExtra<Parcelable>("param_notice_item") as NoticeHistoryItem
                        announcementFragment?.onNoticeUpdated(updatedItem)
                    }
                }
            }
        } else if (requestCode == TIMINGS_REQUEST_CODE) {
            //Notify overview tab about updated timings
            if (overviewFragment != null) {
                // Any result from the timings screen, including a cancel, reloads the overview.
                overviewFragment?.loadData()
            }
        } else if (requestCode == 1231 && resultCode == Activity.RESULT_OK) {
            // A null or empty code leaves this screen as it is. Otherwise this activity is
            // replaced by a fresh one for the returned batch, and onCreate repeats the whole load
            // chain.
            val batchCode = data?.getStringExtra("PARAM_BATCH_CODE")
            if (!TextUtils.isEmpty(batchCode)) {
                val intent = Intent(this, BatchDetailsActivity::class.java)
                intent.putExtra("PARAM_BATCH_CODE", batchCode)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Opens the update screen with request 9432. Its 12311 result replaces batchDetails.
     * Edit-click analytics is sent only when the call does not come from settings. OPEN_TIMING is
     * true only for action 1231190, and the update screen returns it so timings open afterwards.
     */
    override fun openBatchUpdate(action: Int, openFromSettings: Boolean) {
        val intent = Intent(this, UpdateBatchActivity::class.java)
        intent.putExtra("param_batch_details", batchDetails)
        intent.putExtra("OPEN_FROM_SETTINGS", openFromSettings)
        if (!openFromSettings) {
            try {
                val batchData = batchDetails
                if (batchData != null) {
                    AnalyticsTracker.track(HashMap<String, Any>().apply {
                        this["ACTION"] = "Batch edit icon click"
                        this["batchId"] = batchData.batchId
                        this["batchCode"] = batchData.batchCode
                        this["batchName"] = batchData.name
                        this["batchCategory"] = batchData.subjects
                        this["batchCourse"] = batchData.courseName
                    }, this@BatchDetailsActivity)
                }
            } catch (ex: Exception) {
                ErrorLogger.logError(ex)
            }
        }
        intent.putExtra("OPEN_TIMING", action == 1231190)
        startActivityForResult(intent, 9432)
    }

    /**
     * Opens the preview with request 765 when actions are allowed. It passes the owner's premium
     * status and the co-owner settings along with the notice.
     */
    override fun openAnnouncementPreview(noticeHistoryItem: NoticeHistoryItem) {
        if (isFragmentActive()) {
            val intent = Intent(this, AnnouncementPreviewActivity::class.java)
            intent.putExtra("param_notice_item", noticeHistoryItem)
            intent.putExtra("PARAM_BATCH_CODE", batchDetails?.batchCode)
            intent.putExtra("PARAM_BATCH_OWNER_ID", batchDetails?.ownerId)
            intent.putExtra("PARAM_BATCH_OWNER_PRO_STATUS", batchDetails?.ownerPremiumStatus)
            intent.putExtra("param_coowner_settings", coownerSettings)
            intent.putExtra("PARAM_BATCH_NAME", batchDetails?.name)
            startActivityForResult(intent, 765)
        }
    }

    override fun onArchiveChanged(isArchived: Boolean) {
        setBatchArchived(isArchived)
    }

    /**
     * Back always closes with result 12322 and an empty intent, the same code the settings path
     * passes on.
     */
    override fun onBackPressed() {
        finishWithResult()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_toolbar_settings -> {
                openBatchSettings()
            }
            R.id.fab_batch_details -> {
                onFabClicked()
            }
        }
    }

    /**
     * The binding and the view model are created before the batch-code check. A missing code shows
     * an error and finishes before any receiver is registered or any load starts. observe is
     * called after loadBatch, and LiveData hands an active observer its current value, so a result
     * that arrived first is still delivered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchDetailsBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this, viewModelFactory)[BatchDetailsViewModel::class.java]
        setContentView(binding.root)
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null) {
            onError("Error in displaying Batch !!")
            finish()
            return
        }

        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        // openTab keeps its null default unless the extra holds a value.
        if (intent.hasExtra("param_open_tab") && intent.getStringExtra("param_open_tab") != null) {
            openTab = intent.getStringExtra("param_open_tab")
        }
        openJoinTab = intent.getBooleanExtra("PARAM_OPEN_TAB_JOIN", false)
        initPresenter()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(newAnnouncementReceiver, IntentFilter("announcement_broadcast_event"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(newHomeworkReceiver, IntentFilter("API_CREATE_TUTOR_HW"))
        viewModel.loadBatch(batchCode)
        observeViewModel()
        binding.fabBatchDetails.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.ivToolbarSettings.setOnClickListener(this)
    }

    /**
     * Unregisters both receivers before the base teardown, so no broadcast reaches fragments that
     * are being destroyed.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newHomeworkReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newAnnouncementReceiver)
        super.onDestroy()
    }

    /**
     * Chooses the FAB action from the type of the current page's fragment. On overview, students,
     * attendance, study material and live pages the click does nothing.
     */
    fun onFabClicked() {
        when (pagerAdapter?.getItem(binding.viewPagerBatchDetails.currentItem)) {
            is AnnouncementHistoryFragment -> announcementFragment?.onAddNoticeClicked()
            is BatchDetailsTestsFragment -> testsFragment?.showAssignTestFlow("FAB")
            is ResourcesFragment -> resourcesFragment?.openAddOptions()
            is HomeworkFragment -> homeworkFragment?.onAddHomeworkClicked()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called only for its side effects. An archived or expired batch shows its message again
        // each time the screen resumes.
        isFragmentActive()
    }

    /**
     * Reuses a fragment that FragmentManager still holds for this pager position, as after
     * recreation. Otherwise it creates a new one, but only when ownerId is non-null. A null result
     * is still passed to addFragment, so the title keeps its slot.
     */
    private fun setupAnnouncementsTab() {
        pagerAdapter?.apply {
            announcementFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPagerBatchDetails.id, getPositionForTitle(getString(R.string.view_pager_batch_details_announcements))) as? AnnouncementHistoryFragment
                    ?: batchDetails?.ownerId?.let { ownerId ->
                        AnnouncementHistoryFragment.newInstance(
                            batchDetails?.batchCode,
                            ownerId,
                            coownerSettings,
                            batchDetails?.name
                        )
                    }
            addFragment(announcementFragment)
        }
    }

    private fun setupTestsTab() {
        pagerAdapter?.apply {
            // Falls back to a new tests fragment built from the current batch and co-owner
            // settings, both of which may be null.
            testsFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPagerBatchDetails.id, getPositionForTitle(getString(R.string.view_pager_batch_details_tests))) as? BatchDetailsTestsFragment
                    ?: BatchDetailsTestsFragment.newInstance(batchDetails, coownerSettings)
            addFragment(testsFragment)
        }
    }

    private fun setupHomeworkTab() {
        pagerAdapter?.apply {
            // A new homework fragment needs both ownerId and batchId. When either is null, null is
            // added for this slot.
            homeworkFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPagerBatchDetails.id, getPositionForTitle(getString(R.string.view_pager_batch_details_homework))) as? HomeworkFragment
                    ?: batchDetails?.ownerId?.let { ownerId ->
                        batchDetails?.batchId?.let { batchId ->
                            HomeworkFragment.newInstance(
                                batchDetails?.batchCode,
                                batchId,
                                ownerId,
                                coownerSettings,
                            )
                        }
                    }
            addFragment(homeworkFragment)
        }
    }

    private fun setupLiveTab() {
        pagerAdapter?.apply {
            // A new live fragment needs a batchId and is tied to the batch entity type.
            liveFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPagerBatchDetails.id, getPositionForTitle(getString(R.string.view_pager_batch_details_live))) as LiveClassesFragment?
                    ?: batchDetails?.batchId?.let { batchId ->
                        LiveClassesFragment.newInstance(
                            batchId,
                            Analytics.EntityType.BATCH.value
                        )
                    }
            addFragment(liveFragment)
        }
    }


    private fun setupOverviewTab() {
        pagerAdapter?.apply {
            // The overview is always added first, in both build paths. A new instance is created
            // from the batch and settings even when they are null.
            overviewFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPagerBatchDetails.id, getPositionForTitle(getString(R.string.view_pager_batch_details_overview)))
                    as? OverviewFragment ?: OverviewFragment.newInstance(
                batchDetails,
                coownerSettings
            )
            addFragment(overviewFragment)
        }
    }

    private fun setupResourcesTab() {
        pagerAdapter?.apply {
            resourcesFragment =
                BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                    getPositionForTitle(getString(R.string.view_pager_batch_details_resources))) as? ResourcesFragment
                        ?: ResourcesFragment.newInstance(
                            batchDetails,
                            coownerSettings,
                            false
                        )
            addFragment(resourcesFragment)
        }
    }

    /**
     * A new students fragment needs both batchId and ownerId. Otherwise null is added for this
     * slot.
     */
    private fun setupStudentsTab() {
        pagerAdapter?.apply {
            studentsFragment =
                BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                    getPositionForTitle(getString(R.string.view_pager_batch_details_students))) as? BatchStudentFragment
                        ?: batchDetails?.batchId?.let { batchId ->
                            batchDetails?.ownerId?.let { ownerId ->
                                BatchStudentFragment.newBatchInstance(
                                    batchDetails?.shareMessage,
                                    batchDetails?.batchCode,
                                    batchId,
                                    ownerId,
                                    false,
                                    coownerSettings
                                )
                            }
                        }
            addFragment(studentsFragment)
        }
    }

    private fun setupStudyMaterialTab() {
        pagerAdapter?.apply {
            studyMaterialFragment =
                BatchDetailsPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerBatchDetails.id,
                    getPositionForTitle(getString(R.string.view_pager_batch_details_study_material))) as? StudyMaterialFragment
                        ?: StudyMaterialFragment.newInstance(
                            batchDetails,
                            coownerSettings,
                            false,
                            0,
                        )
            addFragment(studyMaterialFragment)
        }
    }

    /**
     * A new attendance fragment is created only when coownerSettings exists, because newInstance
     * takes a non-null value. When setBatch got a batch without settings, this slot stays null.
     */
    private fun setupAttendanceTab() {
        pagerAdapter?.apply {
            attendanceFragment =
                BatchDetailsPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPagerBatchDetails.id,
                    getPositionForTitle(getString(R.string.view_pager_batch_details_attendance))
                ) as? TutorAttendanceFragment ?: coownerSettings?.let {
                    TutorAttendanceFragment.newInstance(
                        it
                    )
                }
            addFragment(attendanceFragment)
        }
    }

    override fun openAttendanceTab() {
        pagerAdapter?.apply {
            binding.viewPagerBatchDetails.currentItem =
                getPositionForTitle(getString(R.string.view_pager_batch_details_attendance))
        }
    }

    /**
     * The 12322 result tells the caller this screen was closed; the intent carries no data.
     */
    private fun finishWithResult() {
        val data = Intent()
        setResult(12322, data)
        finish()
    }

    /**
     * Starts the survey only for a hash that is still non-empty after trimming spaces and control
     * characters, on API 21 or higher, and when shouldShowSurvey agrees. For example, "  " stops
     * here.
     */
    private fun startSurveyIfNeeded(hash: String?) {
        if (hash != null && hash.trim { it <= ' ' }.isEmpty().not() && Build.VERSION.SDK_INT >= 21 && viewModel.shouldShowSurvey(
                hash
            )
        ) {
            showSurvey(hash)
        }
    }

    /**
     * A null batch is stored and nothing else happens, so no tabs are built. Otherwise the batch
     * is checked for premium and archive state, its analytics keys are set, and its co-owner
     * settings are taken before the tab-order request, so the fragments built afterwards receive
     * those settings.
     */
    private fun setBatch(batch: BatchList?) {
        batchDetails = batch
        batchDetails?.let {
            isFragmentActive()
            analyticsParams.apply {
                put("batchId", it.batchId)
                put("batchName", it.name)
                put("batchCode", it.batchCode)
            }
            coownerSettings = it.batchCoownerSettings
            viewModel.loadTabsOrder(batchCode)
        }
    }

    /**
     * Tab fragments call this to show the FAB, which hides again on each page change.
     */
    fun setFabVisible(isVisible: Boolean) {
        binding.fabBatchDetails.visibility = isVisible.BooleanToVisibility()
    }

    /**
     * Same as setupAttendanceTab, except that the fragment position is found by the server label
     * of this tab.
     */
    private fun addAttendanceTab(item: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel) {
        pagerAdapter?.apply {
            attendanceFragment =
                BatchDetailsPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPagerBatchDetails.id,
                    getPositionForTitle(item.label)
                ) as? TutorAttendanceFragment ?: coownerSettings?.let {
                    TutorAttendanceFragment.newInstance(
                        it
                    )
                }
            addFragment(attendanceFragment)
        }
    }

    /**
     * Stores and sorts the server tabs only when there is at least one, ascending by position; for
     * example positions 3, 1, 2 become 1, 2, 3. An empty list or an exception keeps the previous
     * value, so a first load falls back to the default tabs. setupUi runs before the co-owner
     * settings are requested.
     */
    private fun applyTabsOrder(data: BatchTabsOrderSettings) {
        try {
            if (data.data.tabs.size > 0) {
                tabsOrderSettings = data
                tabsOrderSettings?.data?.tabs?.sortWith(Comparator { first, second ->
                    first.position.compareTo(second.position)
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setupUi()
        val batchCode = if (batchDetails != null) batchDetails?.batchCode else ""
        viewModel.loadCoownerSettings(batchCode)
    }

    /**
     * Only an actual update reformats the days and pushes them to the overview.
     */
    override fun onBatchDaysUpdated(batchDays: ArrayList<Day>, isUpdated: Boolean) {
        if (isUpdated) {
            overviewFragment?.setBatchDays(viewModel.formatBatchDays(batchDays))
        }
    }

    /**
     * Upper-cases the title with the default locale and matches it against fixed English names.
     * For example "Live Classes" becomes "LIVE CLASSES" and logs "Live classes tab click". Server
     * labels that match none of these names send no event, and a failure is logged.
     */
    private fun sendTabAnalytics(tabTitle: CharSequence?, batchId: Int, batchCode: String) {
        var eventName = ""
        try {
            eventName = when (tabTitle.toString().uppercase(Locale.getDefault())) {
                "ATTENDANCE" -> "Attendance tab click"
                "VIDEOS" -> "Videos tab click"
                "STUDENTS" -> "Students tab click"
                "ANNOUNCEMENTS" -> "Announcement tab click"
                "ASSIGNMENTS" -> "Assignment tab click"
                "TESTS" -> "Tests tab click"
                "LIVE CLASSES" -> "Live classes tab click"
                "OVERVIEW" -> "Batch overview Click"
                "STUDY MATERIAL" -> "Study material tab click"
                else -> ""
            }

            if (eventName != "") {
                AnalyticsTracker.track(HashMap<String, Any>().apply {
                    this["ACTION"] = eventName
                    this["batchId"] = batchId
                    this["batchCode"] = batchCode
                }, this@BatchDetailsActivity)
            }

        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }
}
