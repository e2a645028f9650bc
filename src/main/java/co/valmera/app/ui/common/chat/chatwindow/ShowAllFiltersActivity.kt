/*
 * Lets the user pick batches or courses from a paged, searchable checkbox list, then returns the
 * selection to the caller. The intent supplies the filter type and the current selection map. The
 * injected PagedPresenter loads pages into this view through onFiltersLoaded, which appends them
 * to recipients, the list the adapter displays. Checkbox changes update selectedBatches, keyed by
 * item id. The Done button sends that map back with RESULT_OK.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_show_all_filters.*
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.chat.filters.FilterBottomSheet
import co.valmera.app.ui.common.chatV2.selectrecipient.FiltersView
import co.valmera.app.ui.common.chatV2.selectrecipient.PagedPresenter

class ShowAllFiltersActivity : BaseActivity(), FilterCheckboxAdapter.SelectionListener, FiltersView {

    @Inject
    lateinit var presenter: PagedPresenter<FiltersView>

    private var adapter: FilterCheckboxAdapter? = null
    private var filterType: Int? = null
    /**
     * Keyed by item id, so checking the same item twice keeps one entry. The adapter receives this
     * same map on every load, which keeps its checkboxes in sync.
     */
    private var selectedBatches : HashMap<Int, UserType> = HashMap()
    /**
     * Backing list shared by reference with the adapter. It is mutated in place and then the
     * adapter is notified, never replaced.
     */
    private var recipients: ArrayList<UserType> =  ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_show_all_filters)

        filterType = intent.getIntExtra(FilterBottomSheet.EXTRA_FILTER_TYPE, 0)
         // The launching intent must carry this extra, because the cast is to a non-null map type.
         selectedBatches= intent.getSerializableExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS) as HashMap<Int, UserType>

        injectDependencies()

        setupToolbar()
        setupRecyclerView()
        // The first load is a refresh with no query. The filter type is sent as its string form,
        // for example 1 becomes "1".
        presenter.fetchFilters(true, filterType.toString(), null)
        setupSearchView()
        setupDoneButton()

        tv_batches_label.text = getString(R.string.batches_selected, selectedBatches.size)

    }

    override fun getActivityComponent(): ActivityComponent? = null

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {

            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupRecyclerView() {

        recipients_recyclerview.layoutManager = LinearLayoutManager(this)
        adapter = FilterCheckboxAdapter(this, recipients, 0,true, this, {})
        recipients_recyclerview.adapter = adapter


        recipients_recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                val lastVisiblePosition =
                    linearLayoutManager.findLastVisibleItemPosition() + 1
                // Adding 1 to the last visible index turns it into a count. With 20 items, last
                // visible index 19 gives 20, which equals itemCount, so the next page is requested
                // while keeping the current search text.
                if (recyclerView.adapter != null && lastVisiblePosition == recyclerView.adapter!!.itemCount) {
                    // Guards against firing duplicate page requests on every scroll event while
                    // one is in flight or after the last page.
                    if (!presenter.isLoading() && presenter.canLoadMore()) {
                        val query = search_view.query.toString()
                        presenter.fetchFilters(false, filterType.toString(), query)
                    }
                }
            }
        })
    }

    private fun setupDoneButton() {

        done_button.setOnClickListener {
            val intent = Intent()
            // The whole map is returned, including selections that came in through the intent and
            // were left unchanged.
            intent.putExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS, selectedBatches)
            setResult(RESULT_OK, intent)
            finish()
        }
    }


    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = "Select Batches"
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupSearchView() {
        search_view.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(resources.getColor(R.color.white))

        search_view.setOnSearchClickListener { tv_search.visibility = View.GONE }
        search_view.setOnCloseListener { tv_search.visibility = View.VISIBLE; false }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(text: String): Boolean {
                // Clearing the search reloads the unfiltered first page. Any other text reloads
                // from the first page with that text as the query.
                if (TextUtils.isEmpty(text)) {
                    if (adapter != null) {
                        presenter.fetchFilters(true, filterType.toString(), null)
                    }
                } else {
                    presenter.fetchFilters(true, filterType.toString(), text)
                }

                // Returning true marks the change as handled. Submit returns false, so searching
                // relies only on text changes.
                return true
            }
        })

    }


    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    override fun onUsersLoaded(refresh: Boolean, data: ArrayList<ChatUser>, total: Int, page: Int, last: Boolean) {
    }

    override fun onFiltersLoaded(refresh: Boolean, filtersData: FiltersData) {
        // A refresh replaces the list. Otherwise the new page is appended after the items already
        // shown.
        if (refresh) {
            recipients.clear()
        }
        // type 1 lists batches, any other type lists courses
        if(filterType != 1){
            recipients.addAll(filtersData.data.courseData.coursesList)
        }else{
            recipients.addAll(filtersData.data.batchData.batchesList)
        }
        // Re-applies the selection so items checked on earlier pages or before a search stay
        // checked when they reappear.
        adapter!!.setSelectedFilters(selectedBatches)
        adapter!!.notifyDataSetChanged()
    }

    override fun showEmptyState() {
    }

    /**
     * Position indexes into recipients. The entry is stored or removed by that item's id, and the
     * label count is refreshed after each change.
     */
    override fun onCheckChanged(position: Int, subPosition: Int, checked: Boolean) {
        if(checked){
            selectedBatches[recipients[position].id] = recipients[position]
        }else{
            selectedBatches.remove(recipients[position].id)
        }
        tv_batches_label.text = getString(R.string.batches_selected, selectedBatches.size)

    }
}
