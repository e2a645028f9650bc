/*
 * Lets a tutor pick which courses a coupon applies to, or view a coupon's eligible courses, for
 * several coupon types passed in through the intent. onCreate reads the coupon JSON and mode
 * flags, configures the screen for the coupon type, then loads courses, filters and search through
 * CouponCourseMvpPresenter, which calls back into the CouponCourseView methods here. Every
 * selection, search, filter and submit action is appended to one shared JsonArray event log. On
 * submit, that log is attached to the coupon model, which is then either saved through the
 * presenter or forwarded as JSON to CouponStudentSelection. The type-specific setup must run
 * before the course list is built, because it decides multi-select.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.gca.R
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.analytics.AnalyticsHelper
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.videostore.filter.GenericFilter
import co.valmera.app.ui.common.videostore.filter.GenericFilterSheet
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.ui.tutor.coupons.courses.CouponCourseAdapter
import co.valmera.app.ui.tutor.coupons.courses.CouponCourseMvpPresenter
import co.valmera.app.ui.tutor.coupons.courses.CouponCourseView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.coupon_course_details.*
import javax.inject.Inject
import java.util.concurrent.TimeUnit

/**
 * Screen state is kept in mutable fields set in onCreate; the coupon type string chooses both the
 * layout setup in applyScreenMode and the submit branch of the button listener.
 */
class CouponCourseDetails : BaseActivity(), CouponCourseAdapter.CourseSelectionListener, CouponCourseView {
    private var categoryName: String? = null
    private var courseAdapter: CouponCourseAdapter? = null
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var filterSheet: GenericFilterSheet? = null

    private var isSpecificCourses = false

    private var isEditCoupon: Boolean = false
    private var isCourseEdit: Boolean = false
    /**
     * Set only when editing a course list; setupCourseList prefers it over the coupon model's own
     * minimum cart value.
     */
    private var minimumCartValueFloat: Float? = null
    private var couponCode: String? = null

    private var skipButton: MenuItem? = null

    /**
     * Holds one of the type constants from the companion object, or empty when the extra is
     * absent, in which case no setup or button branch matches.
     */
    private var couponType: String = ""
    private var minimumCartValueText: String = "0"
    /**
     * Default upper price bound; onFiltersLoaded may replace it with the last price option's upper
     * value.
     */
    private var maxCartValueText: String = "2000000"
    /**
     * Sent with every course load; the tab and filter entries are only added after the first load
     * in setupCourseList, so they reach later search, filter and paging loads.
     */
    private var queryParams: HashMap<String, String> = hashMapOf()

    var searchTerm: String? = null


    @Inject
    lateinit var presenter: CouponCourseMvpPresenter<CouponCourseView>

    val gson: Gson = Gson()
    var selectedCoupon: CouponCreateModel? = null

    private var couponModel: CouponCreateModel? = null
    /**
     * Returns the same coupon instance after mutating it. Skipping clears appliedFiltersCourses;
     * otherwise a SUBMIT event is appended first, so the attached log ends with it.
     */
    private fun resolveAppliedCourses(isSkip: Boolean): CouponCreateModel? {
        if (isSkip) couponModel?.appliedFiltersCourses=null
        else {
            postCourseEvent("SUBMIT","true")
            couponModel?.appliedFiltersCourses=eventTracker
        }
        return couponModel
    }



    private var categoryId: Int? = -1
    private var tabQueryParam: String? = ""
    /**
     * Backend filter values keyed by parameter name, each already formatted as a bracketed string
     * such as "[499,2000000]".
     */
    private var filterParams: HashMap<String?, String> = hashMapOf()
    private var filterList: ArrayList<GenericFilter> = arrayListOf()
    // Course selection events, sent along with the coupon
    private var eventTracker = JsonArray()

    /**
     * Order matters: the presenter is injected before any call to it, and applyScreenMode sets
     * isSpecificCourses before setupCourseList reads it for the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_details)
        initPresenter()
        setupToolbar()
        // Gson gives null here when the extra is missing, and every later use of couponModel is a
        // null-safe call.
        couponModel = gson.fromJson(intent.getStringExtra(PARAM_COUPON_BUNDLE), CouponCreateModel::class.java)
        couponType = intent.getStringExtra(PARAM_COUPON_TYPE).orEmpty()
        couponModel?.let {
            // The float minimum is truncated, e.g. 499.9 becomes "499", giving a priceRange of
            // "[499,2000000]" while maxCartValueText still holds its default.
            minimumCartValueText = it.minimumCartValueAllowed.toInt().toString()
            filterParams["priceRange"] = "[$minimumCartValueText,${maxCartValueText}]"
            sendPriceFilter(minimumCartValueText)
        }
        isEditCoupon = intent.getBooleanExtra(PARAM_EDIT_COUPON, false)
        if (isEditCoupon) supportActionBar?.title = "Edit Coupon Code"
        isCourseEdit = intent.getBooleanExtra(PARAM_COUPON_COURSE_EDIT, false)
        if (isCourseEdit) {
            supportActionBar?.title = "Edit Course List"
            minimumCartValueFloat = intent.getFloatExtra(PARAM_MINIMUM_CART_VALUE, 0f)
            couponCode = intent.getStringExtra(PARAM_COUPON_CODE)
        }
        applyScreenMode(couponType)
        setupCourseList()
        // In both edit modes the coupon's current courses are fetched, preferring the explicit
        // code extra, and the callback ticks them in the adapter.
        if (isEditCoupon || isCourseEdit) presenter.loadCouponCourses(couponCode ?: couponModel?.code) { courseAdapter?.checkCourses(it) }
        setupFilterClick()
        setupSearch()
        setupFilters()
        queryParams["tabCategoryId"] = "1"
        queryParams["filterId"] = ""
        // Each coupon type maps to one submit action; COUPON_DETAILS_SCREEN has no branch because
        // its button container is hidden.
        button.setOnClickListener {
            when (couponType) {
                // Public coupons are saved immediately with the event log attached.
                PUBLIC_STUDENT_ALL_COURSES -> {
                    presenter.onSaveBtnClicked(resolveAppliedCourses(false), isEditCoupon)
                }
                PUBLIC_STUDENT_SPECIFIC_COURSES -> {
                    presenter.onSaveBtnClicked(resolveAppliedCourses(false), isEditCoupon)
                }
                // Private coupons are not saved here; the coupon, with its event log, is
                // serialised and passed on so students can be chosen next.
                PRIVATE_STUDENT_ALL_COURSES -> {
                    val intent = Intent(this@CouponCourseDetails, CouponStudentSelection::class.java)
                    selectedCoupon = resolveAppliedCourses(false)
                    intent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(selectedCoupon))
                    intent.putExtra(PARAM_EDIT_COUPON, isEditCoupon)
                    startActivity(intent)
                }
                PRIVATE_STUDENT_SPECIFIC_COURSES -> {
                    val intent = Intent(this@CouponCourseDetails, CouponStudentSelection::class.java)
                    selectedCoupon = resolveAppliedCourses(false)
                    intent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(selectedCoupon))
                    intent.putExtra(PARAM_EDIT_COUPON, isEditCoupon)
                    startActivity(intent)
                }
                // Course-list edits send only the event log and the code; nothing is submitted
                // when couponCode is null.
                SPECIFIC_COURSE_EDIT -> {
                    couponCode?.let {
                        postCourseEvent("SUBMIT","true")
                      presenter.onSubmitCourseEdit(eventTracker,it)
                    }
                }
            }
        }
    }

    /**
     * Reuses a single-option menu and relabels its one item as Skip; onPrepareOptionsMenu decides
     * whether it is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.menu_single_option, menu)
        skipButton = menu.findItem(R.id.option_1)
        skipButton?.title = "Skip"
        return true
    }

    /**
     * Configures views, the multi-select flag and the price filter for each coupon type; an
     * unmatched type leaves the defaults, which means single selection.
     */
    private fun applyScreenMode(type: String?) {
        if (type.equals(COUPON_DETAILS_SCREEN)) {
            button_container.visibility = View.GONE
            ll_courseSelection.visibility = View.GONE
            tag.visibility = View.GONE
            isSpecificCourses = false
            supportActionBar?.title = "Eligible Courses"
            // In the read-only details mode, the minimum comes from a string extra rather than the
            // coupon model, and the price filter is rebuilt from it after clearing any earlier
            // entries.
            minimumCartValueText = intent.getStringExtra(PARAM_MINIMUM_CART_VALUE)
            filterParams.clear()
            filterParams["priceRange"] = "[$minimumCartValueText,${maxCartValueText}]"
            sendPriceFilter(minimumCartValueText)

        } else if (type.equals(PUBLIC_STUDENT_ALL_COURSES)) {
            button.text = "Finish"
            ll_courseSelection.visibility = View.GONE
            isSpecificCourses = false
        } else if (type.equals(SPECIFIC_COURSE_EDIT)) {
            button.text = "Finish"
            selectedCourses.text = "ALL COURSES"
            ll_course_details.visibility = View.GONE
            minimumCartValueText = intent.getStringExtra(PARAM_MINIMUM_CART_VALUE)
            // The button's own label serves as the toggle state: "Select All" selects every course
            // and flips to "Deselect All"; the other label zeroes the count, clears the selections
            // and flips back.
            selectDeselectCourses.setOnClickListener {
                val tv = selectDeselectCourses.text.toString()
                if (tv == "Select All") {
                    postCourseEvent("SELECT_ALL","true")
                    selectDeselectCourses.text = "Deselect All"
                    courseAdapter?.selectAllCourses()
                } else {
                    postCourseEvent("DESELECT_ALL","true")
                    selectDeselectCourses.text = "Select All"
                    courseAdapter?.setSelectedCount(0)
                    courseAdapter?.clearAllCourses()
                }
            }
            isSpecificCourses = true
            filterParams.clear()
            filterParams["priceRange"] = "[$minimumCartValueText,${maxCartValueText}]"
            sendPriceFilter(minimumCartValueText)
        } else if (type.equals(PRIVATE_STUDENT_ALL_COURSES)) {
            button.text = "Next"
            ll_courseSelection.visibility = View.GONE
            isSpecificCourses = false
        } else if (type.equals(PUBLIC_STUDENT_SPECIFIC_COURSES)) {
            button.text = "Finish"
            selectedCourses.text = "ALL COURSES"
            ll_course_details.visibility = View.GONE
            // Same label-driven select and deselect toggle as in course-list edit mode.
            selectDeselectCourses.setOnClickListener {
                val tv = selectDeselectCourses.text.toString()
                if (tv == "Select All") {
                    postCourseEvent("SELECT_ALL","true")
                    selectDeselectCourses.text = "Deselect All"
                    courseAdapter?.selectAllCourses()
                } else {
                    postCourseEvent("DESELECT_ALL","true")
                    selectDeselectCourses.text = "Select All"
                    courseAdapter?.setSelectedCount(0)
                    courseAdapter?.clearAllCourses()
                }
            }
            isSpecificCourses = true
        } else if (type.equals(PRIVATE_STUDENT_SPECIFIC_COURSES)) {
            button.text = "Next"
            selectedCourses.text = "ALL COURSES"
            ll_course_details.visibility = View.GONE
            // Same toggle again, for private coupons with specific courses.
            selectDeselectCourses.setOnClickListener {
                val tv = selectDeselectCourses.text.toString()
                if (tv == "Select All") {
                    postCourseEvent("SELECT_ALL","true")
                    selectDeselectCourses.text = "Deselect All"
                    courseAdapter?.selectAllCourses()
                } else {
                    postCourseEvent("DESELECT_ALL","true")
                    selectDeselectCourses.text = "Select All"
                    courseAdapter?.setSelectedCount(0)
                    courseAdapter?.clearAllCourses()
                }
            }
            isSpecificCourses = true
        }
    }

    /**
     * Logs the starting price filter as a FILTER event; the upper bound is written as the fixed
     * 2000000 regardless of maxCartValueText, and the data object is stored as a JSON string
     * rather than a nested object.
     */
    private fun sendPriceFilter(minimumCartValue:String?) {
        var filtersEventTracker = JsonObject()
        filtersEventTracker.addProperty("event","FILTER")
        var date = JsonObject()
        date.addProperty("tabCategoryId","1")
        date.addProperty("priceRange","[${minimumCartValue},2000000]")

        filtersEventTracker.addProperty("data",date.toString())
        eventTracker.add(filtersEventTracker)
    }

    /**
     * Disposing the debounced search subscription stops a pending query from reaching the
     * presenter after the activity is gone.
     */
    override fun onDestroy() {
        searchDisposable?.run {
            if (!isDisposed) dispose()
        }
        super.onDestroy()
    }

    /**
     * Skip is offered only for the two specific-course coupon types, where choosing no courses is
     * an option.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val btnSkip = menu?.findItem(R.id.option_1)
        when (couponType) {
            PUBLIC_STUDENT_SPECIFIC_COURSES -> btnSkip?.isVisible = true
            PRIVATE_STUDENT_SPECIFIC_COURSES -> btnSkip?.isVisible = true
            else -> btnSkip?.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                // Skipping goes through a confirmation dialog instead of acting at once.
                showSkipDialog(couponType)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The sheet is given the current filterList on every open, so earlier selections remain
     * visible.
     */
    private fun setupFilterClick() {
        tvFilter.setOnClickListener {
            filterSheet?.setFilters(filterList)
            filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * When filters are applied, the sheet's result replaces filterList, is turned into
     * filterParams, logged, and triggers a reload with the flag set to true. The initial filter
     * definitions are requested for tab 1.
     */
    private fun setupFilters() {
        filterSheet = GenericFilterSheet()
        filterSheet?.setFilterListener(object : GenericFilterSheet.FilterSelectionListener {
            override fun onFiltersApplied(filters: ArrayList<GenericFilter>) {
                filterList.clear()
                filterList.addAll(filters)
                applyFilterSelection(filterList)
                trackFilterParams(filterParams)
                presenter.onFiltersUpdated(true,searchTerm, queryParams, filterParams, null)
            }
        })
        presenter.loadFilters(1)

    }

    /**
     * Each text change pushes the trimmed query into a subject; debounce emits only after 750 ms
     * without a new value, so typing "math" quickly yields one search for "math".
     */
    private fun setupSearch() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // The subject is created in the same call, after the watcher is attached, so the watcher's
        // safe call only matters for text changes before this line.
        searchSubject = PublishSubject.create()
        searchDisposable = searchSubject
                ?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ query ->
                    val eventAttributes = HashMap<String, Any?>()
                    eventAttributes["ACTION"] = "Courses Search"
                    eventAttributes["searchTerm"] = query
                    // The debounced query is stored so that later filter and paging loads keep the
                    // same search term.
                    searchTerm = query
                    postCourseEvent("SEARCH",query)
                    categoryId?.let {
                        eventAttributes["tabCategoryId"] = it.toString()
                    }
                    categoryName?.let {
                        eventAttributes["tabCategoryName"] = it.toString()
                    }
                    tabQueryParam?.let {
                        eventAttributes["tabQueryParam"] = it
                    }
                    presenter.onFiltersUpdated(true,searchTerm, queryParams, filterParams, null)
                }, { throwable -> })
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Create Coupon Code"
    }

    /**
     * Creates an empty adapter whose multi-select follows isSpecificCourses, passes it the cart
     * minimum so it can work with course prices, and triggers the first load with the flag false.
     */
    private fun setupCourseList() {
        courseAdapter = CouponCourseAdapter(this, arrayListOf(), this)
        courseAdapter?.setMultiSelect(isSpecificCourses)
        if (isCourseEdit) minimumCartValueFloat?.let { courseAdapter?.setMimumCartValue(it) }
        else courseAdapter?.setMimumCartValue(couponModel?.minimumCartValueAllowed)
        presenter.onFiltersUpdated(false,searchTerm, queryParams, filterParams, null)
        rvCourses?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = courseAdapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // One past the last visible index equals itemCount only when the final row is
                    // on screen; with 20 rows and the last visible index at 19, pos is 20, and the
                    // next page loads if the presenter is idle and has more pages.
                    val pos = layoutManager.findLastVisibleItemPosition() + 1
                    if (recyclerView.adapter != null) {
                        if (pos == recyclerView.adapter!!.itemCount && !presenter.isLoading() && presenter.getCanLoadMore()) {
                            presenter.onFiltersUpdated(false,searchTerm, queryParams, filterParams, null)
                        }
                    }
                }
            })
        }
    }
    /**
     * Unchecks and checks are logged with the course id, so the log replays the tutor's choices in
     * order.
     */
    override fun onCourseUnchecked(courseId: String) {
      postCourseEvent("UNCHECK",courseId )
    }
    override fun onCourseChecked(courseId: String) {
        postCourseEvent("CHECK",courseId )
    }

    /**
     * A null response means the save failed; otherwise an analytics event is sent, the tutor is
     * told, and the coupon's details screen opens.
     */
    override fun onCouponSaved(response: CouponBaseModel?) {
        if (response != null) {
            if (isEditCoupon) {
                // Analytics failures are swallowed so they cannot block the toast and navigation.
                try {
                    val params = HashMap<String, Any>()
                    params["ACTION"]= "Coupon code edit done"
                    params["couponCode"]= "${couponModel?.code}"

                    AnalyticsHelper.trackEvent(this, params)
                } catch (e: Exception) {
                }
                showToast("Coupon code updated successfully")
            }
            else {
                try {
                    val params = HashMap<String, Any>()
                    params["ACTION"]= "Coupon code created"
                    AnalyticsHelper.trackEvent(this, params)
                } catch (e: Exception) {
                }
                showToast("Coupon code created successfully")
            }
            val intent = Intent(this, CouponDetails:: class. java)
            // Because of the string template, a null code would be passed as the text "null".
            intent.putExtra(PARAM_COUPON_CODE,"${couponModel?.code}" )
            intent.putExtra(PARAM_IS_EDITABLE,true )
            startActivity(intent)
        } else showToast("Something went wrong")
    }

    /**
     * After a course-list edit succeeds, the details screen opens using the code extra received at
     * launch.
     */
    override fun onCourseCouponUpdated(response: CouponBaseModel?) {
        if (response != null){
            showToast("Coupon courses updated successfully")
            val intent = Intent(this,CouponDetails::class.java)
            intent.putExtra(PARAM_COUPON_CODE,couponCode )
            intent.putExtra(PARAM_IS_EDITABLE,true )
            startActivity(intent)
        } else {
            showToast("Something went wrong")
        }
    }

    /**
     * Cancelling is disabled, so the tutor must choose: assign courses, which just closes the
     * dialog, or skip.
     */
    private fun showSkipDialog(type: String) {
        val builder = AlertDialog.Builder(this)
                .setMessage(getString(R.string.coupon_skip_courses))
                .setCancelable(false)
                .setPositiveButton("ASSIGN COURSES") { dialog, _ -> dialog.dismiss() }
                .setNegativeButton("SKIP, ANYWAY") { dialog, which ->
                    if (type == PRIVATE_STUDENT_SPECIFIC_COURSES) {
                        try {
                            val params = HashMap<String, Any>()
                            params["ACTION"]= "Coupon code private course skip click"
                            AnalyticsHelper.trackEvent(this, params)
                        } catch (e: Exception) {
                        }
                        val intent = Intent(this@CouponCourseDetails, CouponStudentSelection::class.java)
                        selectedCoupon = resolveAppliedCourses(true)
                        intent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(selectedCoupon))
                        intent.putExtra(PARAM_EDIT_COUPON, isEditCoupon)
                        startActivity(intent)
                    } else {
                        try {
                            val params = HashMap<String, Any>()
                            params["ACTION"]= "Coupon code public course skip click"
                            AnalyticsHelper.trackEvent(this, params)
                        } catch (e: Exception) {
                        }
                        presenter.onSaveBtnClicked(resolveAppliedCourses(true), isEditCoupon)
                    }
                    dialog?.dismiss()
                }
        val dialog = builder.create()
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * With shouldClear true, the select toggle is reset and a non-empty page is added, or the
     * empty-state view is shown for zero courses. A null course list changes nothing. Otherwise
     * the page goes to updateCourses.
     */
    override fun onCoursesLoaded(shouldClear: Boolean, response: CourseListModel) {
        if (shouldClear) {
            selectDeselectCourses.text= "Select All"
            val courses = response.courseList.courses
            if (courses != null) {
                if (courses.size > 0) {
                    rvCourses.visibility = View.VISIBLE
                    ll_no_content.visibility = View.GONE
                    courseAdapter?.addData(courses)
                } else {
                    rvCourses.visibility = View.GONE
                    ll_no_content.visibility = View.VISIBLE
                }
            }
        } else {
            courseAdapter?.updateCourses(response.courseList.courses)
        }
    }

    /**
     * Rebuilds filterList from the response and takes the upper price bound from the last option
     * of the "PRICE RANGE" filter, matched without regard to case.
     */
    override fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse) {
        filterList.clear()
        genericFiltersModel.data?.filterList()?.let {
            if (it.size > 0) {
                filterList.addAll(it)
            }
            try {
                val filterItem = it.firstOrNull { it.title().equals("PRICE RANGE", true) }
                    ?: return@let
                val options = filterItem.options()
                if (options != null) {
                    // The option name is split on commas and its last piece is used, e.g.
                    // "1000,5000" gives "5000". Any parsing exception resets the bound to 2000000.
                    val str = options[options.lastIndex].name
                    val minMax = str.split(",")
                    maxCartValueText = minMax[minMax.lastIndex]
                }
            } catch (e: Exception) {
                maxCartValueText = "2000000"
            }
        }
    }

    /**
     * Turns the sheet's selections into filterParams and tints the filter icon while any filter is
     * active.
     */
    private fun applyFilterSelection(filters: ArrayList<GenericFilter>) {
        var filtersApplied = false
        for (filter in filters) {
            if (filter.selectedOptions().isNotEmpty()) {
                // Selected option keys become a bracketed list with spaces removed, e.g. keys a
                // and b become "[a,b]"; set order follows HashSet iteration.
                val set = HashSet(filter.selectedOptions().keys)
                filterParams[filter.paramKey()] = set.toString().replace(" ", "")
                filtersApplied = true
            } else if (filter.filterType().equals("range", true)) {
                // A range counts as unset when its end is 0 or it spans the whole allowed range,
                // and its parameter is then removed rather than sent.
                if (filter.selectedEnd() == 0 || (filter.selectedStart() ==(filter.rangeStart() )&& filter.selectedEnd()== filter.rangeEnd()  )) {
                    filterParams.remove(filter.paramKey())
                } else {
                    val rangeValue = "[${filter.selectedStart()},${filter.selectedEnd()}]"
                    filterParams[filter.paramKey()] = rangeValue
                    filtersApplied = true
                }
            } else {
                filterParams.remove(filter.paramKey())
            }
        }
        if (filtersApplied) {
            iv_filter.setColorFilter(ContextCompat.getColor(this,R.color.colorPrimary))
            dot_view.visibility = View.VISIBLE
        } else {
            iv_filter.setColorFilter( ContextCompat.getColor(this,R.color.colorSecondaryText))
            dot_view.visibility = View.INVISIBLE
        }
    }
    /**
     * Logs the current filter parameters as one FILTER event, removing the first and last
     * character of each value, so "[0,500]" is logged as "0,500".
     */
    private fun trackFilterParams(filterParams: HashMap<String?, String>?) {
        var filtersEventTracker = JsonObject()
       filtersEventTracker.addProperty("event","FILTER")
        var date = JsonObject()
        date.addProperty("tabCategoryId","1")
        filterParams?.forEach {
            date.addProperty(it.key,it.value.substring(1, it.value.length-1))
        }
        filtersEventTracker.addProperty("data",date.toString())
        eventTracker.add(filtersEventTracker)
    }
    override fun onCourseClicked(course: CourseBaseModel) {
        startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                .putExtra(PARAM_COURSE_NAME, course.name)
                .putExtra(PARAM_COURSE_ID, course.id))
    }

    override fun getActivityComponent(): ActivityComponent? = null
    /**
     * Appends one event object with an action name and a string payload to the shared log; the log
     * is never cleared while the activity is alive.
     */
    private fun postCourseEvent(action:String,data: String) {
        var courseEventTracker = JsonObject()
        courseEventTracker.addProperty("event",action)
        courseEventTracker.addProperty("data",data)
        eventTracker.add(courseEventTracker)
    }

    /**
     * Intent extra keys, plus the coupon type values that applyScreenMode, the button listener and
     * the menu compare against.
     */
    companion object {
        const val PARAM_COUPON_BUNDLE = "PARAM_COUPON_BUNDLE"
        const val PARAM_COUPON_TYPE = "PARAM_COUPON_TYPE"
        const val PARAM_EDIT_COUPON = "PARAM_EDIT_COUPON"
        const val PARAM_COUPON_COURSE_EDIT = "PARAM_COUPON_COURSE_EDIT"
        const val PARAM_MINIMUM_CART_VALUE = "PARAM_MINIMUM_CART_VALUE"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        const val PARAM_IS_EDITABLE = "PARAM_IS_EDITABLE"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"

        const val COUPON_DETAILS_SCREEN = "COUPON_DETAILS_SCREEN"
        const val PUBLIC_STUDENT_ALL_COURSES = "PUBLIC_STUDENT_ALL_COURSES"
        const val SPECIFIC_COURSE_EDIT = "SPECIFIC_COURSE_EDIT"
        const val PRIVATE_STUDENT_ALL_COURSES = "PRIVATE_STUDENT_ALL_COURSES"
        const val PUBLIC_STUDENT_SPECIFIC_COURSES = "PUBLIC_STUDENT_SPECIFIC_COURSES"
        const val PRIVATE_STUDENT_SPECIFIC_COURSES = "PRIVATE_STUDENT_SPECIFIC_COURSES"
    }
}
