/*
 * Shows a paged, searchable list of batches for one listing type taken from the launching intent.
 * Type 1 is titled as archived batches, and any other type also gets a sort menu. onCreate injects
 * the presenter, then setupBatchList wires the toolbar, debounced search, sort menu, scroll paging
 * and swipe refresh. Each of these calls BatchesPresenter.fetchBatches with the current query
 * text, sortBy and batchType. The presenter answers through the BatchesView callbacks: showBatches
 * fills the adapter and count label, and showLoading/hideLoading drive the swipe spinner. Tapping
 * a batch opens BatchDetailsActivity for a result, and a matching result reloads the first page.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.gca.databinding.ActivityAllBatchesBinding
import co.valmera.gca.databinding.LayoutBatchBinding
import co.valmera.app.utils.events.BackNavigationEvent
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.home.batcheslist.BatchesPresenter
import co.valmera.app.ui.tutor.home.batcheslist.BatchesView
import co.valmera.app.ui.tutor.home.batcheslist.adapter.BatchesAdapter
import co.valmera.app.ui.utils.extensions.isGreaterThan
import co.valmera.app.ui.utils.extensions.isValid
import co.valmera.app.ui.utils.extensions.visible
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batchV2.BatchesListingModel.BatchNew
import co.valmera.app.data.model.batchV2.BatchesListingModel.TotalBatchesNew
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AllBatchesActivity : BaseActivity(), BatchesView{

    companion object {
        const val PARAM_TYPE = "PARAM_TYPE"
        const val TYPE_LIVE_BATCH_LISTING = 1

        /**
         * Stores the listing type under PARAM_TYPE. setupBatchList reads it back and falls back to
         * TYPE_LIVE_BATCH_LISTING when the extra is absent.
         */
        fun createIntent(context: Context, type: Int): Intent {
            return Intent(context, AllBatchesActivity::class.java).putExtra(PARAM_TYPE, type)
        }
    }

    @Inject
    lateinit var presenter: BatchesPresenter<BatchesView>

    private lateinit var binding: ActivityAllBatchesBinding
    private lateinit var layoutBatch: LayoutBatchBinding

    private var sortMenu: PopupMenu? = null
    /**
     * Carries each search text change into the debounced fetch subscribed in setupSearchView.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var batchAdapter: BatchesAdapter? = null
    /**
     * Replaced by the intent extra in setupBatchList before any fetch. The starting value 1 equals
     * TYPE_LIVE_BATCH_LISTING.
     */
    private var batchType : Int = 1
    /**
     * Sort key sent with every fetch. It is empty for listing type 1, and otherwise createdAt or
     * batchName as picked from the popup menu.
     */
    private var sortBy: String = ""

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllBatchesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // layoutBatch must be set before attachPresenter and setupBatchList, because the list
        // setup reads its views and the first fetch needs the injected presenter.
        layoutBatch = binding.layoutBatch
        attachPresenter()
        setupBatchList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1011 is the request code used when opening BatchDetailsActivity below. On this result
        // the list reloads from the first page with the current query, sort key and listing
        // type.
        if (requestCode == 1011 && resultCode == 12322) {
            presenter.fetchBatches(isRefresh = true, query = layoutBatch.searchView.query.toString(), sortKey = sortBy, batchType = batchType)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and is handled the same way as the
        // back key.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Posts a BackNavigationEvent to the application's primary event bus, then finishes the screen
     * directly rather than going through the superclass back handling.
     */
    override fun onBackPressed() {
        (application as ValmeraApplication).getPrimaryEventBus().send(BackNavigationEvent())
        finish()
    }

    /**
     * Presenter loading state is mirrored onto the pull-to-refresh spinner.
     */
    override fun showLoading() {
        super.showLoading()
        binding.swipeRefreshLayout.setRefreshing(true)
    }

    override fun hideLoading() {
        super.hideLoading()
        binding.swipeRefreshLayout.setRefreshing(false)
    }

    /**
     * Returns true when the swipe layout is not refreshing. The swipe listener in setupBatchList
     * checks this before it reloads.
     */
    override fun isLoading(): Boolean {
        return !binding.swipeRefreshLayout.isRefreshing()
    }

    /**
     * Expands the search field only when it is collapsed, hiding the tvSearch label that sits in
     * its place. A tap while the field is already expanded does nothing.
     */
    fun onSearchClicked() {
        if (layoutBatch.searchView.isIconified) {
            layoutBatch.tvSearch.visibility = View.GONE
            layoutBatch.searchView.setIconified(false)
        }
    }

    fun getPresenterInstance(): BatchesPresenter<BatchesView> = presenter

    fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    fun setupSortMenu() {
        // The popup is anchored to the sort row. Each option always updates the label but
        // refetches only when the key changes, so picking batch name twice gives one first-page
        // fetch.
        sortMenu = PopupMenu(this, layoutBatch.llSortType)
        sortMenu?.menuInflater?.inflate(R.menu.menu_batches_sort, sortMenu?.menu)
        sortMenu?.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.sort_option_recently_added -> {
                    layoutBatch.tvSortBy.setText(R.string.sort_by_recently_added)
                    if (sortBy != "createdAt") {
                        sortBy = "createdAt"
                        presenter.fetchBatches(isRefresh = true, query = layoutBatch.searchView.query.toString(), sortKey = sortBy, batchType = batchType)
                    }
                    true
                }
                R.id.sort_option_batch_name -> {
                    layoutBatch.tvSortBy.setText(R.string.sort_by_batch_name)
                    if (sortBy != "batchName") {
                        sortBy = "batchName"
                        presenter.fetchBatches(isRefresh = true, query = layoutBatch.searchView.query.toString(), sortKey = sortBy, batchType = batchType)
                    }
                    true
                }
                else -> false
            }
        }
    }

    fun setupSearchView() {
        // search_plate is the AppCompat SearchView's inner text background, painted white here.
        val searchPlate = layoutBatch.searchView.findViewById(androidx.appcompat.R.id.search_plate) as View
        searchPlate.setBackgroundColor(resources.getColor(R.color.white))

        searchSubject = PublishSubject.create()
        // Only the last text typed after a 750 ms pause reaches the presenter, so each keystroke
        // does not start its own request. The search fetches with the screen's listing type and
        // the chosen sort key.
        searchSubject?.debounce(750L, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                presenter.fetchBatches(isRefresh = true, query = it, sortKey = sortBy, batchType = batchType)
            }, { it.printStackTrace() })
        layoutBatch.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to SearchView. Fetches come only from text
            // changes passing through the debounce.
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText)
                return true
            }

        })

        // Returning false lets SearchView go on with its own close handling after the label is
        // shown again.
        layoutBatch.searchView.setOnCloseListener {
            layoutBatch.tvSearch.visibility = View.VISIBLE
            false
        }

        layoutBatch.searchView.setOnSearchClickListener {
            layoutBatch.tvSearch.visibility = View.GONE
        }

        layoutBatch.ivSearch.setOnClickListener {
            onSearchClicked()
        }
    }

    fun setupToolbar() {
        binding.toolbarAllBatches.setNavigationIcon(R.drawable.ic_arrow_back)
        // Reads batchType, so this must run after the intent extra is read. Type 1 is titled
        // Archived Batches and any other value All Batches.
        binding.toolbarAllBatches.title = if (batchType == TYPE_LIVE_BATCH_LISTING) "Archived Batches" else "All Batches"

        setSupportActionBar(binding.toolbarAllBatches)
        // Non-null because setSupportActionBar was just called with the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun setupBatchList() {

        // Read first, because the toolbar title, sort setup, empty-state text and every fetch
        // depend on it.
        batchType = intent.getIntExtra(PARAM_TYPE, TYPE_LIVE_BATCH_LISTING)

        setupToolbar()
        setupSearchView()

        val isLiveListing: Boolean =  batchType == TYPE_LIVE_BATCH_LISTING

        // Listing type 1 hides the sort row and sends an empty sort key. Other types start at
        // createdAt with the popup menu built, so their label starts at recently added.
        layoutBatch.llSortType.visibility = (!isLiveListing).visible()
        if (isLiveListing) {
            sortBy = ""
        } else {
            sortBy = "createdAt"
            setupSortMenu()

            if (sortBy == "batchName") {
                layoutBatch.tvSortBy.setText(R.string.sort_by_batch_name)
            } else {
                layoutBatch.tvSortBy.setText(R.string.sort_by_recently_added)
            }
        }

        layoutBatch.rvBatches.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter starts empty and is filled by showBatches. A tapped batch opens
        // BatchDetailsActivity with its batchCode and request code 1011, which onActivityResult
        // matches to reload.
        batchAdapter = BatchesAdapter(ArrayList<BatchNew>(), object : BatchesAdapter.OnBatchClickListener {
            override fun onBatchSelected(batch: BatchNew) {
                startActivityForResult(Intent(this@AllBatchesActivity, BatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", batch.batchCode), 1011)
            }

        })

        layoutBatch.rvBatches.adapter = batchAdapter

        // Fetches the first page with an empty query before the scroll and refresh listeners are
        // attached.
        presenter.fetchBatches(isRefresh = true, query = "", sortKey = sortBy, batchType = batchType)


        layoutBatch.rvBatches.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Loads the next page once the last row is visible. With 20 rows, last visible
                // position 19 gives 20, which equals itemCount. The presenter flags block a second
                // request while one is running or after the last page.
                val totalItem = linearLayoutManager.findLastVisibleItemPosition() + 1
                // The adapter was attached above, before this listener, so the !! holds here.
                if (totalItem == recyclerView.adapter!!.itemCount && (!presenter.isFetchingBatches() && presenter.hasMoreBatches())) {
                    presenter.fetchBatches(isRefresh = false, query = layoutBatch.searchView.query.toString(), sortKey = sortBy, batchType = batchType)
                }
            }

        })

        binding.swipeRefreshLayout.setOnRefreshListener {
            // Runs only when isLoading() is false, that is while the layout reports it is
            // refreshing. A pull resets non-type-1 listings to createdAt. If a non-empty query
            // sits in a collapsed search view, the view is expanded again so the shown field
            // matches the query sent.
            if (!isLoading()){
                if(!isLiveListing){
                    layoutBatch.tvSortBy.setText(R.string.sort_by_recently_added)
                    sortBy = "createdAt"
                }

                if(!TextUtils.isEmpty(layoutBatch.searchView.query) && layoutBatch.searchView.isIconified){
                    layoutBatch.tvSearch.visibility = View.GONE
                    layoutBatch.searchView.setIconified(false)
                }
                presenter.fetchBatches(isRefresh = true, query = layoutBatch.searchView.query.toString(), sortKey = sortBy, batchType = batchType)
            }
        }

        layoutBatch.llSortType.setOnClickListener {
            sortMenu?.show()
        }

        layoutBatch.ivSearch.setOnClickListener {
            onSearchClicked()
        }

        // Type 1 swaps in archived empty-state text and hides the subtitle.
        if(batchType == TYPE_LIVE_BATCH_LISTING){
            layoutBatch.tvNoBatchText.setText("No archived batch(s).")
            layoutBatch.tvNoBatchTextSubTitle.visibility = View.GONE
        }
    }

    override fun showBatches(totalBatches: TotalBatchesNew, isRefresh: Boolean) {
        batchAdapter?.setBatches(totalBatches.batchList,  isRefresh)
        // Type 1 shows archivedBatchesCount and other types totalBatchesCount. The chosen count
        // must be non-null, since !! throws otherwise.
        updateArchivedCount(if(batchType == TYPE_LIVE_BATCH_LISTING) totalBatches.archivedBatchesCount!! else totalBatches.totalBatchesCount!!)
        // The empty-state block is shown only when the adapter, after the update, does not report
        // more than zero items.
        layoutBatch.llNoBatches.visibility = (!(batchAdapter?.itemCount).isGreaterThan(0)).visible()
        // The search container is shown whatever the item count
        if (batchAdapter != null) {
            layoutBatch.layoutSearchContainer.visibility = View.VISIBLE
        }

    }

    fun updateArchivedCount(totalBatches :Int) {
        layoutBatch.tvBatchCount.visibility = totalBatches.isValid().visible()
        // -1 returns early and keeps the previous text. Otherwise 1 gives "1 ARCHIVED BATCH" and 5
        // gives "5 ARCHIVED BATCHES", formatted with Locale.ENGLISH whatever the device locale.
        // The wording says ARCHIVED for every listing type.
        if (totalBatches == -1)
            return
        else {
            if (totalBatches == 1)
                layoutBatch.tvBatchCount.text = String.format(Locale.ENGLISH, "%d ARCHIVED BATCH", totalBatches)
            else
                layoutBatch.tvBatchCount.text = String.format(Locale.ENGLISH, "%d ARCHIVED BATCHES", totalBatches)
        }
    }
}
