/*
 * Shows a paged, searchable list of store courses, narrowed by sub-category chips and a filter
 * bottom sheet. Its inputs come either from a VIEW deep link, whose query string is parsed, or
 * from the PARAM_TAB_CATEGORY_ID and PARAM_QUERY_PARAM extras. Both paths fill queryParams and
 * multiSelectParams before the setup methods run. Every course request goes through
 * presenter.fetchCourses with the shared queryParams and filterParams maps. Category clicks,
 * applied filters, search text and swipe refresh each rewrite those maps first. The presenter
 * answers through showSubCategories, onFiltersLoaded, onCoursesLoaded and the loading callbacks.
 */
package co.valmera.app.ui.common.videostore.courseListing

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics.EventTracker3
import co.valmera.app.data.analytics.uxcam.UxCamTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.screens.videostore.adapters.CourseListAdapter
import co.valmera.app.ui.screens.videostore.courses.CourseListingPresenter
import co.valmera.app.ui.screens.videostore.courses.CourseListingView
import co.valmera.app.ui.screens.videostore.courses.SubCategoryAdapter
import co.valmera.app.ui.common.videostore.filter.GenericFilter
import co.valmera.app.ui.common.videostore.filter.GenericFilterSheet
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_course_listing.*

class CourseListingActivity : BaseActivity(), CourseListingView {

    // Usable only after injectDependencies has run; setView there binds it to this activity before
    // the login checks and the first fetch.
    @Inject
    lateinit var presenter: CourseListingPresenter<CourseListingView>

    @Inject
    lateinit var uxCamSingleton: UxCamTracker

    // Used for the toolbar title and copied into analytics events.
    private var tabCategoryName: String? = null
    private var categoryAdapter: SubCategoryAdapter? = null
    private var courseAdapter: CourseListAdapter? = null
    // Stays -1 unless a numeric id arrives; setupFilters also maps null to -1 when requesting
    // filters.
    private var tabCategoryId: Int? = -1
    // Raw query string from the extras. Besides being parsed, it is checked for "categoryId" on
    // course clicks and sent with analytics events.
    private var queryParam: String? = ""
    private var searchEditText: EditText? = null
    private var searchSubject: PublishSubject<String>? = null
    private var filterSheet: GenericFilterSheet? = null
    // The same key is used in multiSelectParams and in queryParams for category ids.
    private var categoryParamKey = "categoryId"
    // Ids the user toggled in the sub-category list. When it is empty, the category set from the
    // incoming query is restored instead.
    private var selectedCategoryIds = HashSet<String>()

    // Flat request params sent with every fetch; set values are stored as bracketed strings such
    // as "[3,7]".
    private var queryParams = HashMap<String, String>()
    // Values parsed from the incoming query that held brackets or commas. They are kept as the
    // base to fall back to when category selections are cleared.
    private var multiSelectParams = HashMap<String, HashSet<String>>()
    // Rebuilt by updateFilterState from the filter list and cleared on swipe refresh.
    private var filterParams = HashMap<String, String>()
    // Filled by onFiltersLoaded and replaced with the sheet's list when filters are applied.
    var filters = arrayListOf<GenericFilter>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_listing)
        injectDependencies()

        // Both branches of the VIEW path set this to false, so the extras are read only for
        // non-VIEW intents.
        var deepLinking = true

        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                // With neither a student nor a tutor session, opens login and finishes this
                // screen.
                if (!presenter.isStudentLoggedIn() && !presenter.isTutorLoggedIn()) {
                    redirectToLogin()
                    deepLinking = false
                } else {
                    val endPoint: String? = intent?.data?.toString()
                    val query = extractQuery(endPoint)

                    // A link without a query string also goes to login rather than showing an
                    // unfiltered list.
                    deepLinking = if (!TextUtils.isEmpty(query)) {
                        parseQueryParams(query)
                        false
                    } else {
                        redirectToLogin()
                        false
                    }
                }
            } catch (e: Exception) {
                // A failure while parsing, such as a non-numeric tabCategoryId reaching toInt,
                // ends the screen; the return skips all the setup methods.
                ErrorLogger.logException(e)
                showToast("Error loading!")
                finish()
                return
            }
        }

        if (deepLinking) {
            // Both extras must be present, although either may be empty.
            if (!intent.hasExtra("PARAM_TAB_CATEGORY_ID") || !intent.hasExtra("PARAM_QUERY_PARAM")) {
                finish()
                return
            }

            queryParam = intent.getStringExtra("PARAM_QUERY_PARAM")
            // The id is taken only when non-empty and all digits, so "12" gives 12 and "abc"
            // leaves -1.
            if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_TAB_CATEGORY_ID")) && TextUtils.isDigitsOnly(
                    intent.getStringExtra(
                        "PARAM_TAB_CATEGORY_ID"
                    )
                )
            ) {
                intent.getStringExtra("PARAM_TAB_CATEGORY_ID")?.let {
                    tabCategoryId = it.toInt()
                }
            }
            tabCategoryName = intent.getStringExtra("PARAM_TAB_CATEGORY_NAME")
            // Without a query string, only the tab id is sent, for example "tabCategoryId" = "-1"
            // when the extra was not numeric.
            if (!TextUtils.isEmpty(queryParam)) {
                queryParam?.let {
                    parseQueryParams(it)
                }
            } else {
                queryParams["tabCategoryId"] = tabCategoryId.toString()
            }
        }

        // Order matters. setupCategories reads multiSelectParams, the first fetch in
        // setupCourseList sends queryParams, and setupFilters needs tabCategoryId.
        setupToolbar()
        setupSearch()
        setupCategories()
        setupCourseList()
        setupFilters()
        setupExtras()

        // Only tutors can lose the filter icon; for students it stays visible.
        if (presenter.isTutorLoggedIn()) {
            if (!presenter.isFilterEnabled()) {
                iv_filter.visibility = View.INVISIBLE
            }
        }
    }

    // Returns the text after the first "?", up to any second "?". For example,
    // "courses?categoryId=[3,7]&tabCategoryId=5" gives "categoryId=[3,7]&tabCategoryId=5".
    private fun extractQuery(endPoint: String?): String? = when {
        TextUtils.isEmpty(endPoint) -> null
        endPoint!!.contains("?") -> {
            endPoint.split("?")[1]
        }
        else -> null
    }

    // Values containing "[" or "," become sets in multiSelectParams, and the rest go straight into
    // queryParams. For "categoryId=[3, 7]&tabCategoryId=5" this gives {"3","7"}, then queryParams
    // "tabCategoryId"="5", tabCategoryId 5 and "categoryId"="[3,7]". Set order is not fixed.
    private fun parseQueryParams(queryParam: String?) {
        // The base URL is a placeholder; only the query string is read
        val uri = Uri.parse("https://api.example/?$queryParam")
        val keys = uri.queryParameterNames
        if (keys.size > 0)
            for (key in keys) {
                val value = uri.getQueryParameter(key)
                value?.let {
                    if (it.contains("[") || it.contains(",")) {
                        val values =
                            it.trim().replace("[", "").replace("]", "").replace(" ", "").split(
                                ","
                            )
                        // Duplicate ids collapse into one, and a trailing comma as in "[3,]"
                        // leaves an empty string in the set.
                        multiSelectParams[key] = HashSet(values)
                    } else {
                        queryParams[key] = it
                    }
                }
            }

        // toInt throws on a non-numeric value; in the deep-link path the catch in onCreate handles
        // it.
        if (queryParams.containsKey("tabCategoryId"))
            tabCategoryId =
                queryParams["tabCategoryId"]?.toInt()
        // A set prints as "[a, b]"; removing the spaces gives the "[a,b]" form sent in the
        // request.
        multiSelectParams.forEach { (key, value) ->
            queryParams[key] = value.toString().replace(" ", "")
        }
    }

    // Reads the activity's own filter list
    private fun updateFilterState(filters: ArrayList<GenericFilter>) {
        // There are three cases for each filter. An option filter with selections sends its
        // selected keys as "[k1,k2]". A range filter that has a non-zero end and has moved off its
        // full bounds sends "[start,end]", for example bounds 0..5000 with selection 500..2000
        // gives "[500,2000]". Anything else drops the key.
        this.filters.forEach { filter ->
            if (filter.selectedOptions().isNotEmpty()) {
                filterParams[filter.paramKey()] = HashSet(filter.selectedOptions().keys).toString().replace(" ", "")
            } else if (filter.filterType().equals("range", true)) {
                if (filter.selectedEnd() != 0 && (filter.selectedStart() != filter.rangeStart() || filter.selectedEnd() != filter.rangeEnd())) {
                    filterParams[filter.paramKey()] = "[${filter.selectedStart()},${filter.selectedEnd()}]"
                } else {
                    filterParams.remove(filter.paramKey())
                }
            } else {
                filterParams.remove(filter.paramKey())
            }
        }

        // The filter icon is tinted and the dot shown while at least one filter param remains.
        if (filterParams.size > 0) {
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            dot_view.visibility = View.VISIBLE
        } else {
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            dot_view.visibility = View.INVISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getActivityComponent(): ActivityComponent? = null

    private fun redirectToLogin() {
        startActivity(Intent(this, LoginLandingActivity::class.java))
        finish()
    }

    private fun setupCourseList() {
        // First page request, with refresh true and no search text; its results arrive in
        // onCoursesLoaded.
        presenter.fetchCourses(true, null, queryParams, filterParams, null)
        courseAdapter = CourseListAdapter(this, arrayListOf(),
            object : CourseListAdapter.OnCourseClickListener {
                // Builds the analytics map, then opens the course detail. An exception while
                // building the map is logged, and navigation still happens.
                override fun onCourseClicked(course: CourseBaseModel) {
                    try {
                        val eventMap = HashMap<String, Any>()
                        eventMap["ACTION"] = "Store Course Item Click"
                        eventMap["courseId"] = course.id
                        course.name?.let {
                            eventMap["courseName"] = it
                        }
                        // Students get PURCHASED or NEW, plus a UXCam event when the incoming
                        // query mentions categoryId.
                        if (presenter.isStudentLoggedIn()) {
                            queryParam?.let {
                                if (it.contains("categoryId"))
                                    trackEvent("Filtered Course Click", course.id, course.name)
                            }

                            eventMap["course_status"] =
                                when (course.isPurchased()) {
                                    Analytics.YesNo.YES.value -> "PURCHASED"
                                    else -> "NEW"
                                }
                        } else {
                            // For other users, only courses whose isOwn is 0 get an IMPORTED or
                            // NON-IMPORTED status; a null or non-zero value adds none.
                            course.isOwn()?.let {
                                if (it == 0) {
                                    eventMap["course_status"] =
                                        when (course.isReselling()) {
                                            Analytics.YesNo.YES.value -> "IMPORTED"
                                            else -> "NON-IMPORTED"
                                        }
                                }
                            }
                        }
                        tabCategoryId?.let {
                            eventMap["tabCategoryId"] = "$it"
                        }
                        tabCategoryName?.let {
                            eventMap["tabCategoryName"] = "$it"
                        }
                        queryParam?.let {
                            eventMap["tabQueryParam"] = "$it"
                        }
                        EventTracker3.sendEvent(this@CourseListingActivity, eventMap)
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }

                    startActivity(
                        Intent(
                            this@CourseListingActivity,
                            OnlineBatchDetailActivity::class.java
                        )
                            .putExtra(
                                "PARAM_COURSE_NAME",
                                course.name
                            )
                            .putExtra(
                                "PARAM_COURSE_ID",
                                course.id
                            )
                    )
                }
            })
        rvCourses?.apply {
            adapter = courseAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // This is the number of items up to the last visible one. With 20 items and
                    // index 19 visible, pos is 20, which equals itemCount.
                    val pos: Int =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1

                    recyclerView.adapter?.let {
                        // The isLoading and hasMorePages checks stop repeated scroll events from
                        // requesting pages again. Refresh false appends the next page using the
                        // current search text.
                        if (pos == it.itemCount && !presenter.isLoading() && presenter.hasMorePages())
                            presenter.fetchCourses(
                                false,
                                searchEditText?.text.toString(),
                                queryParams,
                                filterParams,
                                null
                            )
                    }
                }
            })
        }
    }

    private fun injectDependencies() {
        // Injection must come before setView and before any presenter call in onCreate, including
        // the login checks.
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setupExtras() {

    }

    private fun setupFilters() {
        // One sheet instance is created here and reused for every later opening.
        filterSheet = GenericFilterSheet()

        filterSheet?.setFilterListener(object : GenericFilterSheet.FilterSelectionListener {
            override fun onFiltersApplied(filters: ArrayList<GenericFilter>) {
                // Copies into the activity's own list in place, so the same list object is passed
                // to the sheet on its next opening.
                this@CourseListingActivity.filters.clear()
                this@CourseListingActivity.filters.addAll(filters)
                updateFilterState(this@CourseListingActivity.filters)
                // Applying filters reloads from page one, keeping the current search text.
                presenter.fetchCourses(
                    true,
                    searchEditText?.text.toString(),
                    queryParams,
                    filterParams,
                    null
                )
            }

        })

        // Filters are requested for the current tab; the results arrive in onFiltersLoaded.
        presenter.fetchFilters(tabCategoryId ?: -1)
    }

    private fun setupSearch() {
        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Each keystroke pushes the trimmed text into the subject; nothing is fetched here
                // directly.
                searchSubject?.onNext(p0.toString().trim())
            }
        })

        // Created after the watcher is added. The safe call above means that any text change
        // before this point is dropped.
        searchSubject = PublishSubject.create()
        // Through debounce, a fetch happens only once the text has stayed unchanged for 750 ms.
        // Typing "kot" quickly therefore sends one request, with results handled on the main
        // thread.
        searchSubject?.let { subject ->
            subject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A new search term always reloads from page one, using the current params and
                    // filters.
                    presenter.fetchCourses(true, it, queryParams, filterParams, null)
                }, { throwable ->
                    throwable.printStackTrace()
                })
        }
    }

    private fun setupCategories() {
        // Category ids from the incoming query are passed to the presenter as a list.
        if (multiSelectParams.containsKey(categoryParamKey))
            multiSelectParams[categoryParamKey]?.let {
                presenter.setCategoryIds(ArrayList(it))
            }
        categoryAdapter = SubCategoryAdapter(arrayListOf())
        categoryAdapter?.setClickListener(object : SubCategoryAdapter.SubCategoryClickListener {
            override fun onSubCategoryClicked(subCategory: CategoryResponseModel.CategoryResponse) {
                categoryAdapter?.notifyDataSetChanged()
                // Toggles the id: the first click adds it, and a second click removes it.
                if (selectedCategoryIds.contains(subCategory.id.toString())) {
                    selectedCategoryIds.remove(subCategory.id.toString())
                } else {
                    selectedCategoryIds.add(subCategory.id.toString())
                }

                // An empty selection restores the incoming query's category set, or drops the key
                // if there was none. Otherwise the user's selection replaces it entirely, for
                // example picking 4 and then 9 sends "[4,9]" in set order.
                if (selectedCategoryIds.size == 0) {
                    if (multiSelectParams.containsKey(categoryParamKey))
                        multiSelectParams[categoryParamKey]?.let {
                            queryParams[categoryParamKey] = it.toString().replace(" ", "")
                        }
                    else
                        queryParams.remove(categoryParamKey)
                } else
                    queryParams[categoryParamKey] = selectedCategoryIds.toString().replace(" ", "")

                val eventMap = HashMap<String, Any>()
                eventMap["ACTION"] = "Courses Category Clicked"
                tabCategoryId?.let {
                    eventMap["tabCategoryId"] = it.toString()
                }
                tabCategoryName?.let {
                    eventMap["tabCategoryName"] = it.toString()
                }
                queryParam?.let {
                    eventMap["tabQueryParam"] = it.toString()
                }
                eventMap["categoryName"] = subCategory.name.toString()
                EventTracker3.sendEvent(this@CourseListingActivity, eventMap)

                // Each category toggle reloads page one with the current search text and filters.
                presenter.fetchCourses(
                    true,
                    searchEditText?.text.toString(),
                    queryParams,
                    filterParams,
                    null
                )
            }

        })

        rvCategories?.apply {
            adapter = categoryAdapter
            // Starts as two horizontal rows; showSubCategories later sets the row count.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar as Toolbar?)
        if (!TextUtils.isEmpty(tabCategoryName))
            // This title may be replaced by categoryIdHeader in onCoursesLoaded.
            supportActionBar?.title = "All Course(s) in \"$tabCategoryName\""
        else
            supportActionBar?.title = "Course(s)"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Resets category selections, filters and search together. There is no direct fetch here:
        // clearing the search text goes through the watcher and the debounced subject.
        swipeRefreshLayoutCourses?.setOnRefreshListener {
            selectedCategoryIds.clear()
            categoryAdapter?.getSelectedIds()?.clear()
            categoryAdapter?.notifyDataSetChanged()
            if (multiSelectParams.containsKey(categoryParamKey))
                multiSelectParams[categoryParamKey]?.let {
                    queryParams[categoryParamKey] = it.toString().replace(" ", "")
                }
            else
                queryParams.remove(categoryParamKey)
            filterParams.clear()
            for (filter in filters) {
                filter.selectedOptions().clear()
                // A 0/0 range counts as unset in updateFilterState, so the range param is removed.
                filter.setSelectedStart(0)
                filter.setSelectedEnd(0)
            }
            updateFilterState(filters)
            searchEditText?.setText("")
        }


        iv_filter.setOnClickListener {
            // The sheet receives the same list instance that the activity holds.
            filterSheet?.setFilters(filters)
            filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }

    // A null list changes nothing, and an empty list hides the sub-category section.
    override fun showSubCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        categories?.let {
            if (categories.size > 0) {
                llSubCategories?.visibility = View.VISIBLE
                categoryAdapter?.setCategories(it)
                rvCategories?.apply {
                    // More than ten categories use two rows, otherwise one; for example, 12
                    // categories use 2 rows and 10 use 1.
                    if (categories.size > 10) {
                        if (layoutManager is StaggeredGridLayoutManager)
                            (layoutManager as StaggeredGridLayoutManager).spanCount = 2
                    } else {
                        if (layoutManager is StaggeredGridLayoutManager)
                            (layoutManager as StaggeredGridLayoutManager).spanCount = 1
                    }
                }
            } else
                llSubCategories?.visibility = View.GONE
        }
    }

    override fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse) {
        // The old filters are cleared even when the response has no data; in that case the
        // section's visibility is left unchanged.
        filters.clear()
        genericFiltersModel.data?.filterList()?.let {
            if (it.size > 0) {
                rlFilters?.visibility = View.VISIBLE
                filters.addAll(it)
            } else
                rlFilters?.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCoursesLoaded(refreshPage: Boolean, response: CourseListModel) {
        // A refresh replaces the list, while later pages are appended.
        if (refreshPage)
            courseAdapter?.clearCourses()

        courseAdapter?.addCourses(response.courseList.courses)
        // Shows the server's total count, not the number of courses loaded so far.
        tv_course_count?.text = "Courses(${response.courseList.totalCount})"
        if (!TextUtils.isEmpty(response.courseList.categoryIdHeader))
            supportActionBar?.title = response.courseList.categoryIdHeader

        // The empty state is judged by everything loaded so far, so an empty later page keeps the
        // earlier courses visible.
        val courseCount: Int = courseAdapter?.getCourses()?.size ?: 0
        if (courseCount > 0) {
            rvCourses?.visibility = View.VISIBLE
            ll_no_content?.visibility = View.GONE
        } else {
            rvCourses?.visibility = View.GONE
            ll_no_content?.visibility = View.VISIBLE
        }
    }

    override fun showLoading() {
        // Turns the spinner on only if it is not already showing.
        if (!swipeRefreshLayoutCourses.isRefreshing)
            swipeRefreshLayoutCourses.isRefreshing = true
    }

    override fun hideLoading() {
        if (swipeRefreshLayoutCourses.isRefreshing)
            // Keeps the spinner visible for 500 ms after loading ends before hiding it.
            Handler().postDelayed({
                swipeRefreshLayoutCourses?.isRefreshing = false
            }, 500)
    }

    // Sends to UXCam through uxCamSingleton, separately from the EventTracker3 events elsewhere in
    // this class.
    private fun trackEvent(eventName: String, courseId: Int, courseName: String?) {
        val eventMap = HashMap<String, Any>()
        eventMap["courseId"] = courseId
        courseName?.let {
            eventMap["courseName"] = it
        }
        uxCamSingleton.logEvent(eventName, eventMap)
    }

    companion object {
    }
}
