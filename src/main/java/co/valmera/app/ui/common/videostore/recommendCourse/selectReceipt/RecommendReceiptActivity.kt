/*
 * Shows a searchable, filterable, paged list of users for a course, lets the user tick recipients,
 * and returns the ticked users to the caller as an activity result. onCreate reads the extras,
 * sets up the toolbar, injects and binds the presenter, wires the debounced search, builds the
 * list and its handlers, and then requests filter definitions. The presenter answers through
 * onUsersLoaded and onFilterDataLoaded. The filters list and filterMap are shared state:
 * selections on the filter objects are flattened into filterMap, which is sent with every search,
 * refresh, filter and paging fetch. attachViews must run before initSearch and setupViews, because
 * both call the presenter.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.filter.GenericFilter
import co.valmera.app.ui.common.videostore.filter.GenericFilterSheet
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_recommend_receipt.*

class RecommendReceiptActivity : BaseActivity(), RecommendReceiptView,
    GenericFilterSheet.FilterSelectionListener {

    // A lateinit property, so any use before attachViews throws; the scroll listener checks
    // isInitialized for that reason.
    @Inject
    lateinit var presenter: RecommendPresenter<RecommendReceiptView>

    // Created once in initFilters and shown again each time either filter control is tapped.
    var filterFragment: GenericFilterSheet? = null
    private var searchDisposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null
    private var adapter: RecommendAdapter? = null
    private var title: String? = null
    // Preselected users from the caller, handed to the adapter in setupViews so they appear
    // ticked.
    private var selectedItems = arrayListOf<RecommendUser>()
    // Users are shown, searched and paged only when this is 1.
    private var type = 1
    // -1 hides the count label; after each load it holds the response's count.
    private var count: Int? = -1
    // Stays -1 when the extra is absent, and fetches are then sent with -1.
    private var courseId: Int? = -1
    // Maps each active filter's paramKey to its selected option keys; updateFilters rebuilds it
    // before it is sent with any fetch.
    private var filterMap: HashMap<String, String> = HashMap()
    // Definitions are appended by onFilterDataLoaded and replaced by onFiltersApplied; the
    // selected options live on these objects.
    val  filters: ArrayList<GenericFilter> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_receipt)
        readIntentExtras()
        setupToolbar()
        attachViews()
        initSearch()
        setupViews()
        initFilters()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Completing the subject ends the debounce stream, and disposing stops a pending search
        // result from reaching destroyed views.
        searchSubject?.onComplete()
        if (searchDisposable?.isDisposed == false) {
            searchDisposable?.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun showLoading() {
        if (swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing) {
            swipe_refresh_layout.isRefreshing = true
        }
    }

    override fun hideLoading() {
        if (swipe_refresh_layout != null && swipe_refresh_layout.isRefreshing) {
            swipe_refresh_layout.isRefreshing = false
        }
    }

    // The contents are swapped in place so the sheet reopens with the same list. filterMap is
    // rebuilt before the fetch so the request carries the new selection, and true is passed as on
    // the search and refresh paths.
    override fun onFiltersApplied(filters: ArrayList<GenericFilter>) {
        this.filters.clear()
        this.filters.addAll(filters)
        updateFilters(this.filters)
        presenter.fetchRecommendUsers(true, courseId ?: -1, et_search.text.toString(), filterMap)
    }

    override fun onFilterDataLoaded(genericFiltersModel: GenericFiltersResponse) {
        // Without data nothing changes; otherwise definitions are appended, so a second call would
        // add them again.
        val data = genericFiltersModel.data ?: return

        val allFilters = data.filterList()
        if (allFilters != null) {
            this.filters.addAll(allFilters)
        }
    }

    // When clearList is true the adapter gets false, and the reverse, so its first argument is the
    // opposite of clearList. setLoading(false) releases the paging guard in the scroll listener.
    override fun onUsersLoaded(clearList: Boolean, response: RecommendUserResponseModel.RecommendUserResponse?) {
        if (type == 1) {
            presenter.setLoading(false)
            if (clearList) {
                response?.let {
                    it.list?.let { list -> adapter?.updateItems(false, list) }
                }
            } else {
                response?.let {
                    it.list?.let { list -> adapter?.updateItems(true, list) }
                }
            }
            // A null response sets count to null.
            count = response?.count
            tv_count.apply {
                if (count == -1) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = String.format(Locale.getDefault(), "Students (%d)", count)
                }
            }
        }
    }


    // Leaves the screen without setting a result.
    override fun onRecipientsError(errorMessage: String) {
        showToast(errorMessage)
        onBackPressed()
    }

    // A null or empty selection keeps the screen open; otherwise the list goes back under
    // ARG_RECEIPT_LIST with RESULT_OK.
    fun submitSelection() {
        val selectedRecipients = adapter?.getSelectedItems()
        if (selectedRecipients.isNullOrEmpty()) {
            showToast("Please Select atleast one recipient")
        } else {
            Intent().apply {
                putParcelableArrayListExtra(ARG_RECEIPT_LIST, selectedRecipients)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
    }

    // Each extra is read only when present, so the field defaults remain otherwise; the
    // preselected list is copied into a new ArrayList.
    fun readIntentExtras() {
        if (intent.hasExtra(ARG_RECEIPT_FOR)) type = intent.getIntExtra(ARG_RECEIPT_FOR, -1)
        if (intent.hasExtra(ARG_SELECTED_LIST)) selectedItems =
            ArrayList(intent.getParcelableArrayListExtra<RecommendUser>(ARG_SELECTED_LIST))
        if (intent.hasExtra(ARG_TITLE)) title = intent.getStringExtra(ARG_TITLE)
        if (intent.hasExtra(ARG_COURSE_ID)) courseId = intent.getIntExtra(ARG_COURSE_ID, -1)
    }

    fun attachViews() {
        activityComponent?.inject(this)
        presenter.setView(this)
    }

    // Definitions arrive later through onFilterDataLoaded, so a tap before then opens the sheet
    // with no filters.
    fun initFilters() {
        filterFragment = GenericFilterSheet()
        filterFragment?.setFilterListener(this)
        presenter.fetchGenericFilters()
    }

    fun initSearch() {
        searchSubject = PublishSubject.create()
        et_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every change emits the trimmed text. Because of the 750 ms debounce, typing "abc"
            // quickly gives a single fetch for "abc".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }
        })

        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // The error handler is empty, so a stream error ends searching silently.
                    if (type == 1) presenter.fetchRecommendUsers(true, courseId ?: -1, it, filterMap)
                }, {})
    }

    fun setupToolbar() {
        // A null or empty title falls back to the string resource.
        toolbar.title = if (TextUtils.isEmpty(title)) getString(R.string.select_recipients) else title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupViews() {
        adapter = RecommendAdapter(this, true)
        rv_data.layoutManager = LinearLayoutManager(this)
        rv_data.adapter = adapter
        rv_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val lastItem = manager.findLastVisibleItemPosition()
                if (this@RecommendReceiptActivity::presenter.isInitialized) {
                    // Example: with 20 items, the last visible index 19 gives 19 + 1 == 20, so the
                    // next page is requested if no load is running and the presenter reports more
                    // items.
                    val totalCount = recyclerView.adapter
                    // Load the next page once the last item becomes visible
                    if (totalCount != null && lastItem + 1 == totalCount.itemCount && !presenter.isLoading() && presenter.hasMoreItems() && type == 1) {
                        courseId?.let { courseId ->
                            presenter.fetchRecommendUsers(false, courseId, et_search.text.toString().trim(), filterMap)
                        }
                    }
                }
            }
        })
        // First page with an empty query and no filters, passing false.
        courseId?.let { presenter.fetchRecommendUsers(false, it, "", HashMap()) }
        // Runs after the adapter exists so the caller's preselection shows.
        adapter?.setSelectedItems(selectedItems)

        tvFilter.setOnClickListener {
            filterFragment?.setFilters(filters)
            filterFragment?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }

        ivFilter.setOnClickListener {
            filterFragment?.setFilters(filters)
            filterFragment?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }

        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // setText("") also goes through the TextWatcher, so the search stream may fetch again
            // after its debounce.
            override fun onRefresh() {
                et_search.setText("")
                for (item in filters) {
                    // Clearing the options on the shared filter objects lets updateFilters empty
                    // filterMap before the refetch.
                    item.selectedOptions().clear()
                }
                updateFilters(filters)
                courseId?.let {
                    presenter.fetchRecommendUsers(true, it, et_search.text.toString(), filterMap)
                }
                // The spinner is cleared at once, without waiting for onUsersLoaded.
                swipe_refresh_layout.isRefreshing = false
                adapter?.clearSelection()
            }
        })

        btn_done.setOnClickListener {
            submitSelection()
        }
    }

    companion object {
        /**
         * ARG_SELECTED_LIST equals ARG_RECEIPT_LIST, so one key carries the preselection in and
         * the result out.
         */
        const val ARG_COURSE_ID = "EXTRA_COURSE_ID"
        private const val ARG_RECEIPT_FOR = "extra_type"
        const val ARG_RECEIPT_LIST = "extra_selected_items"
        private const val ARG_SELECTED_LIST = ARG_RECEIPT_LIST
        private const val ARG_TITLE = "extra_title"

        fun createIntent(context: Context, courseId: Int, title: String, receiptFor: Int, selectedItem: ArrayList<RecommendUser>): Intent {
            return Intent(context, RecommendReceiptActivity::class.java)
                    .putExtra(ARG_RECEIPT_FOR, receiptFor)
                    .putExtra(ARG_COURSE_ID, courseId)
                    .putExtra(ARG_TITLE, title)
                    .putExtra(ARG_SELECTED_LIST, selectedItem)
        }
    }

    // Rebuilds filterMap from the filters field and updates the filter icon.
    private fun updateFilters(filterList: ArrayList<GenericFilter>) {
        filters.forEach { filter: GenericFilter ->
            if (filter.selectedOptions().isNotEmpty()) {
                // For a standard map, keys a and b print as "[a, b]" and are sent as "[a,b]".
                filterMap[filter.paramKey()] = filter.selectedOptions().keys.toString().replace(" ", "")
            } else {
                filterMap.remove(filter.paramKey())
            }
        }

        // The primary tint and the visible dot mark that at least one filter is active.
        if (filterMap.size > 0) {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            dotView.visibility = View.VISIBLE
        } else {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            dotView.visibility = View.INVISIBLE
        }
    }

}
