/*
 * Runs a screen that lists students page by page through the injected presenter and lets the user
 * search, filter and tick them for a coupon. Intent extras pick the mode: creating a coupon,
 * editing one, editing only its student list, or a read-only list shown from coupon details. The
 * presenter answers through the view callbacks here, which feed students to the adapter, refresh
 * filter options and, after a submit, open CouponDetails. Every user action is appended to one
 * shared JSON event log, which goes out with the coupon model or with the student-list update.
 * Injection must run before anything touches the presenter.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.videostore.filter.GenericFilter
import co.valmera.app.ui.common.videostore.filter.GenericFilterSheet
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.ui.tutor.coupons.studentselection.CouponSelectionModel
import co.valmera.app.ui.tutor.coupons.studentselection.CouponStudentSelectionPresenter
import co.valmera.app.ui.tutor.coupons.studentselection.CouponStudentSelectionView
import co.valmera.app.ui.tutor.coupons.studentselection.CouponStudentsAdapter
import app.analytics.AnalyticsHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.absoluteValue

/**
 * Acts as the presenter's view and as the adapter's listener, so ticks in the list arrive here as
 * CHECK and UNCHECK events.
 */
class CouponStudentSelection : BaseActivity(), CouponStudentSelectionView, CouponStudentsAdapter.StudentSelectionListener {

    /**
     * Read from PARAM_EDIT_COUPON; in this mode the existing coupon's students are pre-checked,
     * and success reports "updated" instead of "created".
     */
    var isEditMode: Boolean = false
    var couponCode: String? = null
    var isCourseEdit: Boolean = false
    /**
     * Passed to the adapter once, in setupRecyclerView; it becomes false only on the
     * coupon-details screen.
     */
    var isSelectable: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_student_selection)
        // The presenter is a lateinit field filled here, so any presenter call placed above this
        // line would throw UninitializedPropertyAccessException.
        injectDependencies()
        setupToolbar()
        // First fetch starts a fresh page with a null search text and an empty filter map.
        loadStudents()
        // Logs the starting FILTER event, whose appDownloads value is APP_DOWNLOADS because no ids
        // are passed.
        trackFilterEvent()
        setupFilterButton()
        setupSearch()
        setupFilters()

        // Gson returns null for a missing extra, so couponModel can be null, and buildCouponModel
        // then returns null.
        couponModel = gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)
        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        isCouponDetailsScreen = intent.getBooleanExtra("COUPON_DETAILS_SCREEN", false)

        if(isEditMode){
            supportActionBar?.setTitle("Edit coupon code")
        }

        isCourseEdit = intent.getBooleanExtra("PARAM_COUPON_COURSE_EDIT", false)
        // Runs after the edit-mode check, so its title wins when both flags are set.
        if (isCourseEdit == true) {
            supportActionBar?.setTitle("Edit Student List")
            findViewById<TextView>(R.id.selectedStudents).text = "Select Students"
            couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        }

        // Read-only mode hides the submit bar and the selection controls, and it turns off
        // selection before the adapter is built.
        if(isCouponDetailsScreen == true){
            findViewById<CardView>(R.id.button_container).visibility = View.GONE
            findViewById<TextView>(R.id.title_eligible).visibility = View.VISIBLE
            findViewById<TextView>(R.id.title_eligible).text = "Student List"
            findViewById<RelativeLayout>(R.id.selectStudentsTag).visibility = View.GONE
            findViewById<LinearLayout>(R.id.countSelectedLayout).visibility = View.GONE
            isSelectable = false
            supportActionBar?.setTitle("Eligible Students")
        }

        // Must follow the isSelectable change above and must come before the preload below, which
        // calls into the adapter.
        setupRecyclerView()
        // Uses the intent's coupon code in course-edit mode and falls back to the parsed model's
        // code; each student returned is checked in the adapter.
        if (isEditMode || isCourseEdit) presenter.loadCouponStudents(couponCode ?: couponModel?.code) { adapter?.check(it) }

        findViewById<TextView>(R.id.selectdeselectStudent).setOnClickListener {
            // The button label is the toggle state; each fresh load in onStudentsLoaded resets it
            // to "Select All".
            val text = findViewById<TextView>(R.id.selectdeselectStudent).text.toString()
            if (text.contentEquals("Select All")) {
                addEvent("SELECT_ALL", "true")
                findViewById<TextView>(R.id.selectdeselectStudent).text = "Deselect All"
                adapter?.selectAll()
                // The count shown after selecting all is selectedCount plus the adapter's changed
                // count, capped at totalCount.
                adapter?.setSelectedCount(getSelectableCount())
            } else {
                addEvent("DESELECT_ALL", "true")
                findViewById<TextView>(R.id.selectdeselectStudent).text = "Select All"
                // The count is set from the adapter's changed count as it stands before
                // deselectAll runs.
                adapter?.setSelectedCount(getSelectedCountDiff())
                adapter?.deselectAll()
            }
        }

        findViewById<Button>(R.id.button).setOnClickListener {
            if (isCourseEdit == true) {
                // Nothing is sent when no coupon code came with the intent.
                couponCode?.let { it1 ->
                    addEvent("SUBMIT", "true")
                    presenter.updateCouponStudents(events, it1)
                }
            } else presenter.submitCoupon(buildCouponModel(), isEditMode)
        }
    }

    @Inject
    lateinit var presenter: CouponStudentSelectionPresenter<CouponStudentSelectionView>
    private val gson = Gson()
    /**
     * Action log of {event, data} objects, filled by FILTER, SEARCH, SELECT_ALL, DESELECT_ALL,
     * CHECK, UNCHECK and SUBMIT.
     */
    private var events = JsonArray()
    private var adapter: CouponStudentsAdapter? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Set only on the first fresh load, so it keeps the unfiltered student total even after
     * searches and filters.
     */
    private var totalCount = 0
    /**
     * Works only as a first-load flag: it goes from 0 to 1 and never changes again.
     */
    private var loadCount = 0
    /**
     * Total of the latest fresh load; after a search or filter it holds the narrowed total.
     */
    private var selectedCount = 0
    private var couponModel: CouponCreateModel? = null
    private var filterSheet: GenericFilterSheet? = null
    private val filters = ArrayList<GenericFilter>()
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    /**
     * Maps each filter's param key to a bracketed value string and goes with every student fetch.
     */
    private val selectedFilters = HashMap<String, String>()
    private var searchText: String? = null
    private var isCouponDetailsScreen: Boolean = false

    override fun getActivityComponent(): ActivityComponent? = null

    private fun trackFilterEvent() {
        val demo = JsonObject()
        val d1 = JsonObject()
        // Passing null leaves the default, so this initial event always records APP_DOWNLOADS.
        d1.addProperty("appDownloads", getAppDownloadType(null))
        demo.addProperty("event", "FILTER")
        demo.addProperty("data", d1.toString())
        events.add(demo)
    }

    // The last id in the array decides the type; "2" stands for new app downloads.
    private fun getAppDownloadType(obj: JsonArray?): String? {
        var stat: String = "APP_DOWNLOADS"
        // Each element is a JSON string, so its toString keeps the quotes, and the substring
        // strips them: the element "2" becomes 2. An empty or null array keeps APP_DOWNLOADS.
        obj?.forEach {
            val toString = it.toString()
            stat = toString.substring(1, toString.length - 1)
        }
        return (if (stat == "2") "NEW_APP_DOWNLOADS" else "APP_DOWNLOADS")
    }

    private fun loadStudents() {
        presenter.fetchStudents(true, searchText, selectedFilters)
    }

    private fun setupFilterButton() {
        findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            filterSheet?.setFilters(filters)
            filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = CouponStudentsAdapter(this) {
            showStudentInfoDialog()
        }
        adapter?.setSelectable(isSelectable)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // pos equals itemCount once the last row is visible; the next page (false means
                // append) is asked for only when no load is running and the presenter reports more
                // students.
                val pos = layoutManager.findLastVisibleItemPosition() + 1
                val numItems = recyclerView.adapter?.itemCount
                numItems?.let {
                    if ((pos == numItems) && !presenter.isLoading() && presenter.hasMoreStudents()) {
                        presenter.fetchStudents(false, searchText, selectedFilters)
                    }
                }
            }
        })
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setupSearch() {
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Every keystroke is pushed; the debounce below decides which ones reach the
                // presenter.
                searchSubject?.onNext(s.toString().trim())
            }
        })

        searchSubject = PublishSubject.create<String>()
        // Only text that stays unchanged for 750 ms is delivered, on the main thread, where it is
        // logged and triggers a fresh first-page fetch.
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ text ->
                    searchText = text
                    addEvent("SEARCH", text)
                    presenter.fetchStudents(true, searchText, selectedFilters)
                }, {

                })
    }

    private fun setupFilters() {
        filterSheet = GenericFilterSheet()
        presenter.fetchFilters()
        filterSheet?.setFilterListener(object : GenericFilterSheet.FilterSelectionListener {
            // The sheet's choices replace the activity's list, are turned into request params, are
            // logged, and then trigger a fresh load.
            override fun onFiltersApplied(filters: ArrayList<GenericFilter>) {
                this@CouponStudentSelection.filters.clear()
                this@CouponStudentSelection.filters.addAll(filters)
                updateSelectedFilters(this@CouponStudentSelection.filters)
                trackAppliedFilters(selectedFilters)
                presenter.fetchStudents(true, searchText, selectedFilters)
            }

        })
    }

    private fun updateSelectedFilters(filters: ArrayList<GenericFilter>) {
        // Walks the activity's own list; the only caller passes that same list.
        this.filters.forEach {
            if (it.selectedOptions().isNotEmpty()) {
                val selectedIds: MutableSet<String> = HashSet()
                it.selectedOptions().keys.mapTo(selectedIds) { id -> id.toString() }
                // A HashSet's toString gives "[3, 7]", and removing spaces yields "[3,7]". The
                // order follows the set, not the order of selection.
                selectedFilters[it.paramKey()] = selectedIds.toString().replace(" ", "")
            } else {
                if (it.filterType().equals("range", true)) {
                    // A range with no end chosen, or one that covers the whole span, is dropped
                    // from the params. With a span of 0–100 and 10–50 chosen, the value sent is
                    // "[10,50]".
                    if (it.selectedEnd() == 0 || (it.selectedStart() == it.rangeStart() &&
                                    it.selectedEnd() == it.rangeEnd())) {
                        selectedFilters.remove(it.paramKey())
                    } else {
                        selectedFilters[it.paramKey()] = "[" + it.selectedStart().toString() + "," + it.selectedEnd().toString() + "]"
                    }
                } else {
                    selectedFilters.remove(it.paramKey())
                }
            }
        }
    }

    /**
     * Replaces the options held for the filter sheet; the sheet receives them only when the filter
     * button is tapped.
     */
    override fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse) {
        filters.clear()
        val list = genericFiltersModel.data?.filterList()
        if (list != null && list.size > 0) {
            filters.addAll(list)
        }
    }

    /**
     * A null model means the update failed. On success the details screen opens, and this activity
     * stays on the back stack.
     */
    override fun onCouponStudentsUpdated(model: CouponBaseModel?) {
        if (model !=null){
            showToast("Coupon students updated successfully")
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE",couponCode)
            intent.putExtra("PARAM_IS_EDITABLE",true)
            startActivity(intent)
        }else {
            showToast("Something went wrong")
        }
    }

    override fun onCouponSubmitted(model: CouponBaseModel?) {

        if (model != null) {
            if (isEditMode) {
                // Analytics errors are caught so they cannot stop the toast or the navigation.
                try {
                    val analyticsProperties = java.util.HashMap<String, Any>()
                    analyticsProperties["ACTION"] = "Coupon code edit done"
                    analyticsProperties["couponCode"] = couponModel?.getCode().toString()
                    AnalyticsHelper.trackEvent(this, analyticsProperties)
                } catch (e: Exception) {
                }
                showToast("Coupon code updated successfully")
            } else {
                try {
                    val analyticsProperties = java.util.HashMap<String, Any>()
                    analyticsProperties["ACTION"] = "Coupon code created"
                    AnalyticsHelper.trackEvent(this, analyticsProperties)
                } catch (e: Exception) {
                }
                showToast("Coupon code created successfully")
            }

            // Success in both create and edit mode opens the details screen as editable for the
            // coupon's code.
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponModel?.code.toString())
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } else {
            showToast("Something went wrong")
        }
    }


    /**
     * Absolute gap between the loaded total and the adapter's changed count; for example, 40 and
     * 45 give 5.
     */
    private fun getSelectedCountDiff(): Int {
        val count = adapter?.getChangedCount() ?: 0
        return (selectedCount - count).absoluteValue
    }

    /**
     * For example, 40 selected plus 5 changed gives 45, which is capped to 42 when totalCount is
     * 42.
     */
    private fun getSelectableCount(): Int {
        val count = adapter?.getChangedCount() ?: 0
        var diff = selectedCount + count
        if (diff > totalCount)
            diff = totalCount
        return diff
    }

    /**
     * Every log entry has this shape, and the data is kept as a plain string.
     */
    private fun addEvent(s: String?, s1: String?) {
        val demo0 = JsonObject()
        demo0.addProperty("event", s)
        demo0.addProperty("data", s1)
        events.add(demo0)
    }

    /**
     * Reads the courseId, batchId and appDownloadId params written by updateSelectedFilters and
     * logs them as one FILTER event whose data is a JSON string.
     */
    private fun trackAppliedFilters(map: HashMap<String, String>?) {
        if (map != null) {
            val courses = parseIds(map["courseId"])
            val batches = parseIds(map["batchId"])
            val appDownloads = parseIds(map["appDownloadId"])
            val demo = JsonObject()
            val d1 = JsonObject()
            d1.addProperty("appDownloads", getAppDownloadType(appDownloads))
            d1.add("courses", courses)
            d1.add("batches", batches)
            demo.addProperty("event", "FILTER")
            demo.addProperty("data", d1.toString())
            events.add(demo)
        }
    }

    override fun onStudentsLoaded(bool: Boolean, couponSelectionModel: CouponSelectionModel) {
        if (bool == true) {
            // On the first fresh load the overall total sets both counts; later fresh loads only
            // move selectedCount.
            if (loadCount == 0) {
                loadCount += 1
                totalCount = couponSelectionModel.data?.getTotalCount() ?: 0
                selectedCount = totalCount
            } else {
                selectedCount = couponSelectionModel.data?.getTotalCount() ?: 0
            }
            adapter?.getChangedCount()
            // A fresh load replaces the adapter's list, and a paged load appends to it below.
            adapter?.setStudents(couponSelectionModel.data?.getStudents())
            findViewById<TextView>(R.id.selectdeselectStudent).text = "Select All"
            findViewById<TextView>(R.id.selectedStudents).text = "Eligible Students"
            // Only the read-only screen shows the total, and it is the unfiltered total from the
            // first load.
            if(isCouponDetailsScreen == true){
                findViewById<TextView>(R.id.title_eligible).text = "Student List" + " (${totalCount})"
            }
        } else {
            adapter?.addStudents(couponSelectionModel.data?.getStudents())
        }
    }

    /**
     * Each tick is logged with the student id, so repeated toggles each add an entry.
     */
    override fun onStudentChecked(id: String) {
        addEvent("CHECK", id)
    }

    override fun onStudentUnchecked(id: String) {
        addEvent("UNCHECK", id)
    }

    override fun onCountUpdated(i: Int) {

    }

    private fun showStudentInfoDialog() {
        // Built anew on each tap, using the name, courses and batches the adapter holds for its
        // selected student.
        bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_about_student, null)
        bottomSheetDialog?.setContentView(view)
        val cancelCTA = view.findViewById<Button>(R.id.cancel)
        val studentNameTV = view.findViewById<TextView>(R.id.studentName)
        val coursesTV = view.findViewById<TextView>(R.id.courses)
        val batchesTV = view.findViewById<TextView>(R.id.batches)
        studentNameTV.text = adapter?.getSelectedStudentName()
        coursesTV.text = joinWithComma(adapter?.getSelectedStudentCourses())
        batchesTV.text = joinWithComma(adapter?.getSelectedStudentBatches())
        cancelCTA.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.show()
    }

    /**
     * A null list gives an empty string, so the text views are never set to null.
     */
    private fun joinWithComma(items: ArrayList<String>?): String? = items?.joinToString(", ") ?: ""

    /**
     * Opened by the Skip menu item. The positive button only closes the dialog, and the negative
     * one submits the coupon without a student list.
     */
    private fun showSkipDialog() {
        val dialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.coupon_skip_students))
                .setCancelable(false)
                .setPositiveButton("SELECT STUDENTS") { dialog, which -> }
                .setNegativeButton("SKIP, ANYWAY") { dialog, which ->
                    try {
                        val analyticsProperties = java.util.HashMap<String, Any>()
                        analyticsProperties["ACTION"] = "Coupon code private student skip click"
                        AnalyticsHelper.trackEvent(this, analyticsProperties)
                    } catch (e: Exception) {
                    }
                    // With isSkip true, the coupon is sent with no applied-users log and without a
                    // SUBMIT event.
                    presenter.submitCoupon(buildCouponModel(true), isEditMode)
                    dialog?.dismiss()
                }
                .create()
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * Changes the shared couponModel in place and returns that same instance.
     */
    private fun buildCouponModel(isSkip: Boolean = false): CouponCreateModel? {
        if (isSkip) couponModel?.appliedFiltersUsers = null
        else {
            addEvent("SUBMIT", "true")
            // The whole action log is attached, with SUBMIT as its last entry.
            couponModel?.appliedFiltersUsers = events
        }
        return couponModel
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Create Coupon Code")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1)?.title = "Skip"
        return true
    }

    override fun onDestroy() {
        // Stops the debounced search from calling the presenter after the activity is gone.
        if (searchDisposable?.isDisposed == false) searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> { onBackPressed(); return true }
            R.id.option_1 -> { showSkipDialog(); return true }
            else -> {
                super.onOptionsItemSelected(item)
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Skip is offered only while creating or editing a coupon, never in course edit or on the
        // read-only screen.
        menu?.findItem(R.id.option_1)?.isVisible = !isCourseEdit && !isCouponDetailsScreen
        return true
    }


    // Turns a bracketed list such as "[1,2]" into a JSON array of its ids.
    fun parseIds(string: String?): JsonArray {
        // The first and last characters are dropped and the rest is split on commas, so "[1,2]"
        // gives the strings "1" and "2". Null or empty input gives an empty array.
        val ids = JsonArray()
        if (!string.isNullOrEmpty()) {
            val result = string.substring(1, string.length - 1)
            val splits = result.split(",")
            for (i in splits.indices) {
                ids.add(splits[i])
            }
        }
        return ids
    }

    companion object
}
