/*
 * Lets the user pick notification recipients from three groups (app downloads, batches and
 * courses) and returns the picks to the caller as an activity result. On create, the presenter
 * loads recipients and calls back showRecipients. That method first seeds the selection maps from
 * the launching intent's extras, unless CLEAR has been used, and then builds a list for each
 * group. Selections live in four maps keyed by each recipient's value. Adapter callbacks, the
 * details screen's result and CLEAR all update these maps. Done packs the maps and the
 * all-selected flags into the result intent under the same keys the launching intent is read with.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity
import co.valmera.gca.R
import java.util.HashMap
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_notification_recipients.*
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.notifications.create.recipients.NotificationRecipientsPresenter
import co.valmera.app.ui.common.notifications.create.recipients.NotificationRecipientsView
import co.valmera.app.ui.common.notifications.create.recipients.RecipientAdapter
import app.analytics.EventLogger

/**
 * Implements NotificationRecipientsView so the presenter can hand loaded data back through
 * showRecipients.
 */
class NotificationRecipientsActivity : BaseActivity(), NotificationRecipientsView {
    @Inject
    lateinit var presenter: NotificationRecipientsPresenter<NotificationRecipientsView>
    /**
     * Assigned only when setupBatches gets a non-empty batch list, which is why the restore path
     * checks isInitialized before touching it.
     */
    lateinit var batchesAdapter: RecipientAdapter
    lateinit var coursesAdapter: RecipientAdapter
    /**
     * Both batch maps and both course maps are keyed by RecipientModel.value, so a recipient
     * appears at most once per map, and a toggle moves it between the selected and unselected map
     * of its group.
     */
    var selectedBatches = hashMapOf<Int, RecipientModel>()
    var selectedCourses = hashMapOf<Int, RecipientModel>()
    var unselectedBatches = hashMapOf<Int, RecipientModel>()
    var unselectedCourses = hashMapOf<Int, RecipientModel>()
    /**
     * Holds the single chosen app-downloads recipient; a fresh RecipientModel stands for no
     * choice, which setupAppDownloads detects through its name.
     */
    var appDownloads: RecipientModel = RecipientModel()
    /**
     * Copied from the details screen's PARAM_ALL_SELECTED extra and returned unchanged; it stays 0
     * until that screen reports otherwise or CLEAR resets it.
     */
    var allBatchesSelected = 0
    var allCoursesSelected = 0
    /**
     * Once true, showRecipients stops reading starting selections from the launching intent, so a
     * reload after CLEAR does not bring them back.
     */
    private var isCleared = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_recipients)
        injectPresenter()
        // Order matters: injection must precede initViews, which starts the recipient load through
        // the presenter.
        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Reuses a one-item menu and relabels its only item, which onOptionsItemSelected treats as
        // CLEAR.
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val menuItem = menu.findItem(R.id.option_1)
        menuItem.title = "CLEAR"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_1 -> {
                clearSelections()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets every selection map, the app-downloads choice and both all-selected flags, then
     * reloads so every list is rebuilt with nothing marked. A failure in tracking is swallowed so
     * it cannot stop the reset.
     */
    private fun clearSelections() {
        try {
            val properties = HashMap<String, Any>()
            EventLogger.AnalyticsTracker.trackClearSelections(this@NotificationRecipientsActivity,properties)
        } catch (_: Exception) {

        }

        selectedBatches = hashMapOf()
        selectedCourses = hashMapOf()
        unselectedBatches = hashMapOf()

        unselectedCourses = hashMapOf()
        appDownloads = RecipientModel()
        allBatchesSelected = 0
        allCoursesSelected = 0
        // Must be set before loadRecipients, so that the showRecipients call it triggers skips the
        // intent's starting selections.
        isCleared = true

        presenter.loadRecipients()
    }

    /**
     * The maps are flattened to lists, so each list follows HashMap iteration order rather than
     * the order shown on screen.
     */
    private fun sendResultAndFinish() {
        val data = Intent().apply {
            putExtra("PARAM_ALL_BATCHES_SELECTED", allBatchesSelected)
            putExtra("PARAM_ALL_COURSES_SELECTED", allCoursesSelected)
            putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", toRecipientList(selectedBatches))
            putParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY", toRecipientList(selectedCourses))
            putParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY", toRecipientList(unselectedBatches))
            putParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY", toRecipientList(unselectedCourses))
            putExtra("PARAM_APP_DOWNLOADS_OBJECT", appDownloads)
        }
        setResult(RESULT_OK, data)
        finish()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    private fun injectPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = "Select Recipients"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Loading starts before the toolbar is set up; its results arrive later through
     * showRecipients.
     */
    override fun initViews() {
        presenter.loadRecipients()
        setupToolbar()
        b_done.setOnClickListener {
            sendResultAndFinish()
        }
    }

    /**
     * Both labels are derived from map sizes. For example, three picked batches and no courses
     * show "( 3 Selected )" and "( 0 Selected )".
     */
    private fun updateSelectedCounts() {
        tv_batch_recipient_count.text = "( ${selectedBatches.size} Selected )"
        tv_course_recipient_count.text = "( ${selectedCourses.size} Selected )"
    }

    fun setupBatches(
        hasBatchSubmissionPermission: Boolean,
        batches: ArrayList<RecipientModel>?,
        restoredSelectedBatches: ArrayList<RecipientModel>?
    ) {
        // This is the restore path after the detail screen. It updates the adapter built by an
        // earlier call rather than building a new one. It runs only when the flag is true and the
        // restored list is not null.
        if (hasBatchSubmissionPermission && restoredSelectedBatches != null) {
            if (::batchesAdapter.isInitialized) batchesAdapter.updateData(restoredSelectedBatches)
            updateSelectedCounts()
            return
        }
        // A null list hides the batch header and list and returns before the View all listener is
        // attached. An empty list leaves visibility as it is but still attaches the listener.
        if (batches == null) {
            ll_batchs_header.visibility = View.GONE
            rv_batches.visibility = View.GONE
            return
        } else if (batches.size > 0) {
            // Marks each batch whose value matches an already selected recipient so the adapter
            // draws it checked; recipients absent from the loaded list are simply not shown.
            if (selectedBatches.size > 0) {
                selectedBatches.forEach { preSelectedBatchPair ->
                    val key = preSelectedBatchPair.key
                    val value = preSelectedBatchPair.value
                    batches.forEachIndexed { index, recipientModel ->
                        if (value.value == recipientModel.value) {
                            batches[index].isSelected = true
                        }
                    }
                }
            }
            // The listener decides with recipient.isSelected, not the isSelected argument. For
            // example, turning on the batch with value 7 removes key 7 from unselectedBatches and
            // puts it into selectedBatches.
            batchesAdapter = RecipientAdapter(this@NotificationRecipientsActivity, batches, object : RecipientAdapter.OnRecipientSelectedListener {
                override fun onRecipientSelected(recipient: RecipientModel, isSelected: Boolean) {
                    try {
                        val properties = HashMap<String, Any>()
                        properties.put("recipientName", recipient.getName().toString())
                        properties.put("value", isSelected)

                        EventLogger.AnalyticsTracker.trackRecipientSelected(this@NotificationRecipientsActivity,properties)
                    } catch (_: Exception) {

                    }

                    if (recipient.isSelected) {
                        unselectedBatches.remove(recipient.value)
                        selectedBatches.put(recipient.value, recipient)
                        updateSelectedCounts()
                    } else {
                        selectedBatches.remove(recipient.value)
                        unselectedBatches.put(recipient.value, recipient)
                        updateSelectedCounts()
                    }
                }
            })
            rv_batches.layoutManager = LinearLayoutManager(this@NotificationRecipientsActivity)
            rv_batches.adapter = batchesAdapter
            ll_batchs_header.visibility = View.VISIBLE
            rv_batches.visibility = View.VISIBLE
        }
        // Opens the details screen with the current batch selection; its answer comes back through
        // onActivityResult.
        tv_batch_view_all.setOnClickListener {
            try {
                val properties = HashMap<String, Any>()
                properties.put("value", "BATCH")

                EventLogger.AnalyticsTracker.trackViewAll(this@NotificationRecipientsActivity,properties)
            } catch (_: Exception) {

            }
            openRecipientDetails("batch")
        }
        // Runs on the build path for both empty and non-empty lists, so the count label reflects
        // any selection seeded from the intent.
        updateSelectedCounts()


    }

    /**
     * Same flow as setupBatches, applied to the course header, list, adapter and maps.
     */
    fun setupCourses(
        hasCourseSubmissionPermission: Boolean,
        courses: ArrayList<RecipientModel>?,
        restoredSelectedCourses: ArrayList<RecipientModel>?
    ) {
        // Restore path: when the flag is true and the restored list is not null, an existing
        // course adapter is refreshed with the returned list and nothing is rebuilt.
        if (hasCourseSubmissionPermission && restoredSelectedCourses != null) {
            if (::coursesAdapter.isInitialized) coursesAdapter.updateData(restoredSelectedCourses)
            updateSelectedCounts()
            return
        }
        // A null course list hides the course section and skips the View all listener, as with
        // batches.
        if (courses == null) {
            ll_course_header.visibility = View.GONE
            rv_courses.visibility = View.GONE
            return
        } else if (courses.size > 0) {
            rv_courses.visibility = View.VISIBLE
            // Pre-marks loaded courses that match selectedCourses by value so they appear checked.
            if (selectedCourses.size > 0) {
                selectedCourses.forEach { preSelectedCoursePair ->
                    val key = preSelectedCoursePair.key
                    val value = preSelectedCoursePair.value
                    courses.forEachIndexed { index, recipientModel ->
                        if (value.value == recipientModel.value) {
                            courses[index].isSelected = true
                        }
                    }
                }
            }
            // A course toggle moves the recipient between selectedCourses and unselectedCourses by
            // its value, just as for batches.
            coursesAdapter = RecipientAdapter(this, courses, object : RecipientAdapter.OnRecipientSelectedListener {
                override fun onRecipientSelected(recipient: RecipientModel, isSelected: Boolean) {
                    try {
                        val properties = HashMap<String, Any>()
                        properties.put("recipientName", recipient.getName().toString())
                        properties.put("value", isSelected)

                        EventLogger.AnalyticsTracker.trackRecipientSelected(this@NotificationRecipientsActivity,properties)
                    } catch (_: Exception) {

                    }

                    if (recipient.isSelected) {
                        unselectedCourses.remove(recipient.value)
                        selectedCourses.put(recipient.value, recipient)
                        updateSelectedCounts()
                    } else {
                        selectedCourses.remove(recipient.value)
                        unselectedCourses.put(recipient.value, recipient)
                        updateSelectedCounts()
                    }
                }
            })
            rv_courses.layoutManager = LinearLayoutManager(this@NotificationRecipientsActivity)
            rv_courses.adapter = coursesAdapter
            ll_course_header.visibility = View.VISIBLE
            rv_courses.visibility = View.VISIBLE
        }
        // Opens the details screen for courses with the current course selection.
        tv_course_view_all.setOnClickListener {
            try {
                val properties = HashMap<String, Any>()
                properties.put("value", "COURSE")

                EventLogger.AnalyticsTracker.trackViewAll(this@NotificationRecipientsActivity,properties)
            } catch (_: Exception) {

            }
            openRecipientDetails("course")
        }
        updateSelectedCounts()
    }

    /**
     * Each extra is read only when it is present and CLEAR has not been used, and it replaces the
     * matching map or field as a whole. Afterwards all three groups are built from the loaded
     * data.
     */
    override fun showRecipients(notificationRecipientsModel: NotificationRecipientsModel) {
        if (intent.hasExtra("PARAM_SELECTED_BATCHES_ARRAY") && isCleared.not()) {
            val preExistingBatches = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_BATCHES_ARRAY")
            selectedBatches = toRecipientMap(preExistingBatches)
        }
        if (intent.hasExtra("PARAM_APP_DOWNLOADS_OBJECT") && isCleared.not()) {
            val preExistingAppDownload = intent.getParcelableExtra<RecipientModel>("PARAM_APP_DOWNLOADS_OBJECT")
            appDownloads = preExistingAppDownload!!
        }
        if (intent.hasExtra("PARAM_SELECTED_COURSES_ARRAY") && isCleared.not()) {
            val preExistingCourses = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_COURSES_ARRAY")
            selectedCourses = toRecipientMap(preExistingCourses)
        }
        if (intent.hasExtra("PARAM_UNSELECTED_BATCHES_ARRAY") && isCleared.not()) {
            val preExistingUnselBatches = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_BATCHES_ARRAY")
            unselectedBatches = toRecipientMap(preExistingUnselBatches)
        }
        if (intent.hasExtra("PARAM_UNSELECTED_COURSES_ARRAY") && isCleared.not()) {
            val preExistingUnselCourses = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_COURSES_ARRAY")
            unselectedCourses = toRecipientMap(preExistingUnselCourses)
        }
        // App downloads come first. Batches and courses are passed false and null so they take the
        // full build path, not the restore path.
        setupAppDownloads(notificationRecipientsModel.data?.responseData?.appDownloads)
        setupBatches(false, notificationRecipientsModel.data?.responseData?.batchData, null)
        setupCourses(false, notificationRecipientsModel.data?.responseData?.courseData, null)
    }

    /**
     * Only one app-downloads recipient is kept. Each callback overwrites the field with the tapped
     * recipient, whatever the isSelected argument is.
     */
    fun setupAppDownloads(appDownloads: ArrayList<RecipientModel>?) {
        // A null list hides the section; an empty list leaves it as it is and builds no adapter.
        if (appDownloads == null) {
            tv_app_downloads_label.visibility = View.GONE
            rv_app_downloads.visibility = View.GONE
        } else if (appDownloads.size > 0) {
            rv_app_downloads.visibility = View.VISIBLE
            // A previous pick is re-marked only if it has a non-empty name; then every item
            // sharing its value is flagged selected.
            if (!TextUtils.isEmpty(this.appDownloads?.name)) {
                appDownloads.forEachIndexed { index, recipientModel ->
                    if (recipientModel.value == this.appDownloads?.value)
                        appDownloads[index].isSelected = true
                }
            }
            val adapter = RecipientAdapter(this, appDownloads, object : RecipientAdapter.OnRecipientSelectedListener {
                override fun onRecipientSelected(recipient: RecipientModel, isSelected: Boolean) {
                    try {
                        val properties = HashMap<String, Any>()
                        properties.put("recipientName", recipient.getName().toString())
                        properties.put("value", isSelected)

                        EventLogger.AnalyticsTracker.trackRecipientSelected(this@NotificationRecipientsActivity,properties)
                    } catch (_: Exception) {

                    }
                    this@NotificationRecipientsActivity.appDownloads = recipient
                }
            })
            rv_app_downloads.layoutManager = LinearLayoutManager(this@NotificationRecipientsActivity)
            rv_app_downloads.adapter = adapter
            tv_app_downloads_label.visibility = View.VISIBLE
            rv_app_downloads.visibility = View.VISIBLE
        }
    }

    /**
     * Keys are recipient values, so duplicates collapse: with two entries for value 5, only the
     * later one stays.
     */
    private fun toRecipientMap(appDownloads: ArrayList<RecipientModel>): HashMap<Int, RecipientModel> {
        val hashmap = hashMapOf<Int, RecipientModel>()
        appDownloads.forEach { recipient ->
            hashmap.put(recipient.value, recipient)
        }
        return hashmap
    }

    /**
     * Returns a new list of the map's values, in the map's iteration order.
     */
    fun toRecipientList(hashmap: HashMap<Int, RecipientModel>): ArrayList<RecipientModel> {
        val list = arrayListOf<RecipientModel>()
        hashmap.forEach { pair ->
            list.add(pair.value)
        }
        return list
    }

    /**
     * Only "batch" and "course" start the details screen; any other string returns without
     * launching anything.
     */
    private fun openRecipientDetails(s: String) {
        val intent = Intent(this@NotificationRecipientsActivity, RecipientDetailsActivity::class.java)
        when (s) {
            "batch" -> {
                intent.putExtra("PARAM_SELECTED_ARRAY", toRecipientList(selectedBatches))
            }
            "course" -> {
                intent.putExtra("PARAM_SELECTED_ARRAY", toRecipientList(selectedCourses))
            }
            else -> return
        }
        intent.putExtra("PARAM_RECIPIENT_TYPE", s)
        // Request code 143 is the one onActivityResult checks for, so the two values have to
        // match.
        startActivityForResult(intent, 143)
    }

    /**
     * Only request 143 with a type extra is handled. Each of the selected, unselected and
     * all-selected extras is applied only if present, so a missing extra keeps the current state,
     * and a result without data changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == 143 && data.hasExtra("PARAM_RECIPIENT_TYPE")) {
                when (data.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                    "batch" -> {
                        if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                            // The map is rebuilt first so that updateSelectedCounts, called inside
                            // the restore path, shows the returned count.
                            selectedBatches = toRecipientMap(data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY"))
                            restoreSelection("batch", data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY"))
                        }
                        if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                            unselectedBatches = toRecipientMap(data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY"))
                        }
                        if (data.hasExtra("PARAM_ALL_SELECTED")) {
                            allBatchesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                        }
                    }
                    "course" -> {
                        if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                            selectedCourses = toRecipientMap(data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY"))
                            restoreSelection("course", data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY"))
                        }
                        if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                            unselectedCourses = toRecipientMap(data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY"))
                        }
                        if (data.hasExtra("PARAM_ALL_SELECTED")) {
                            allCoursesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the returned list into the restore path of setupBatches or setupCourses by passing
     * true and a null list; an unknown type does nothing.
     */
    fun restoreSelection(s: String, params: ArrayList<RecipientModel>?) {
        when (s) {
            "batch" -> setupBatches(true, null, params)
            "course" -> setupCourses(true, null, params)
        }
    }

}
