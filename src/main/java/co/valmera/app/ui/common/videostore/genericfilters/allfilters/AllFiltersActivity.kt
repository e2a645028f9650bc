/*
 * A screen that shows a searchable, paged list of NameId filter options and lets the user pick one
 * (radio) or several (check), then hands the choices back to the caller. Intent extras set the
 * type id, title, selection mode, preselected items and caller position. The injected presenter
 * loads pages through onRefresh and sends them back through updateList into the FilterAdapter.
 * Search text goes through a debounced subject, and the adapter shares the selection map. The
 * presenter must be injected and given this view before any load, and onDestroy ends the search
 * stream and detaches the view.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_all_filters.*

import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.videostore.filters.FilterAdapter
import co.valmera.app.ui.common.videostore.filters.mvp.FilterPresenter
import co.valmera.app.ui.common.videostore.filters.mvp.FilterView
import co.valmera.app.utils.Analytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class AllFiltersActivity : BaseActivity(), FilterView {
    var disposable: Disposable? = null
    @Inject
    lateinit var presenter: FilterPresenter<FilterView>

    private var title: String? = null
    var type: String? = null
    /**
     * Stays -1 when the extra is missing, and is passed as the type of every presenter load.
     */
    var typeId = -1
    /**
     * Keyed by NameId.id; the adapter gets this same map through setSelectedItems, and the done
     * button returns it.
     */
    var selectedIds: HashMap<Int, NameId> = HashMap()
    /**
     * Created only after the first load, so text changes before that are dropped by the null-safe
     * onNext.
     */
    private var searchSubject: PublishSubject<String>? = null
    var adapter: FilterAdapter? = null
    private var etSearch: EditText? = null
    /**
     * Not used here; it is echoed back in the result so the caller can match it to its own row,
     * and it is -1 if absent.
     */
    var position: Int? = null

    override fun getActivityComponent(): ActivityComponent? = null

    override fun hideProgress() {
        // Only changes the spinner when its state differs, so repeated calls are harmless.
        if (swipeRefreshLayoutAllFilters.isRefreshing)
            swipeRefreshLayoutAllFilters.isRefreshing = false
    }

    override fun showProgress() {
        if (!swipeRefreshLayoutAllFilters.isRefreshing)
            swipeRefreshLayoutAllFilters.isRefreshing = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_filters)

        if (intent != null) {
            typeId = intent.getIntExtra(EXTRA_TYPE_ID, -1)
            title = intent.getStringExtra(EXTRA_TITLE)
            type = intent.getStringExtra(EXTRA_TYPE)

            val selectedMap = intent.getSerializableExtra(SELECTED_IDS)
            // Entries are copied one by one with keys cast to Int and values to NameId; a missing
            // or non-map extra leaves an empty map.
            if (selectedMap != null && selectedMap is HashMap<*, *>) {
                for ((k, v) in selectedMap)
                    selectedIds[k as Int] = v as NameId
            } else
                selectedIds = HashMap()
            position = intent.getIntExtra(POSITION, -1)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.title = title ?: ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        etSearch = findViewById(R.id.et_search)
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        activityComponent.inject(this)
        presenter.setView(this)

        // Reloads with no name and then clears the search box; clearing fires onTextChanged, so a
        // second load with an empty name follows 750 ms later.
        swipeRefreshLayoutAllFilters.setOnRefreshListener {
            presenter.onRefresh(isRefresh = true, name = null, type = typeId)
            etSearch?.setText("")
        }

        rvAllFilters?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The +1 turns an index into a count: with 20 items, last visible index 19 gives
                // 20, equal to itemCount, so the next page loads.
                val lastPosition = (recyclerView.layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition() + 1
                rvAllFilters?.adapter?.let { adapter ->
                    if (lastPosition == adapter.itemCount && !presenter.isRefreshing && !presenter.isLastPage) {
                        presenter.onRefresh(isRefresh = false, name = etSearch?.text.toString(), type = typeId)
                    }
                }
            }
        })

        val selectType: Analytics.SelectionType
        // A null or unknown type falls back to CHECK.
        selectType = when (type) {
            "radio" -> Analytics.SelectionType.RADIO
            "check" -> Analytics.SelectionType.CHECK
            else -> Analytics.SelectionType.CHECK
        }
        val items = arrayListOf<NameId>()
        adapter = FilterAdapter(selectionListener = object : FilterAdapter.SelectionListener {
            override fun onItemSelected(categoryId: Int, item: NameId, isChecked: Boolean) {
                // Radio clears the map before storing the single item, and notifyDataSetChanged
                // redraws so the old row shows as unchecked; check adds or removes by id.
                if (type.equals("radio", ignoreCase = true)) {
                    selectedIds.clear()
                    selectedIds[item.id] = item
                    adapter?.notifyDataSetChanged()
                } else if (type.equals("check", ignoreCase = true)) {
                    if (isChecked)
                        selectedIds[item.id] = item
                    else
                        selectedIds.remove(item.id)
                }
            }

            override fun onVideoClicked(videoId: Int, position: Int, categoryId: Int, subCategoryId: Int, viewType: Int) {
                //no-op
            }
        }, itemList = items, itemSize = -1, showListing = false, mSelectionType = selectType)
        adapter?.setSelectedItems(selectedIds)
        rvAllFilters?.layoutManager = LinearLayoutManager(this)
        rvAllFilters?.adapter = adapter

        // First page, not a refresh, with no name filter.
        presenter.onRefresh(false,  null, typeId)

        //Debounce search
        searchSubject = PublishSubject.create()
        // Typing "abc" quickly gives a single load with "abc" 750 ms after the last key; results
        // arrive on the main thread, and errors are only printed.
        disposable = searchSubject
                ?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ searchText -> presenter.onRefresh(isRefresh = false, name = searchText, type = typeId) },
                        { error -> error.printStackTrace() })

        // Only this path sets RESULT_OK; back or the home arrow finishes with no result.
        btn_done.setOnClickListener {
            val intent = Intent()
            intent.putExtra(SELECTED_IDS, selectedIds)
            intent.putExtra(POSITION, position)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        // Completes the subject, stops the subscription and detaches the view before the base
        // class tears down.
        searchSubject?.onComplete()
        disposable?.let { if (!it.isDisposed) it.dispose() }
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TYPE_ID = "EXTRA_TYPE_ID"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val SELECTED_IDS = "SELECTED_IDS"
        const val POSITION = "POSITION"
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow acts like back, so no selection is returned.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun updateList(isRefresh: Boolean, list: ArrayList<NameId>) {
        // Forwards the presenter's page to the adapter with isRefresh unchanged.
        adapter?.updateList(isRefresh, list)
    }
}
