/*
 * Lets the user pick several batches from a list passed in the intent and returns the choice as
 * the activity result. onCreate reads the full list and the preselected list, fills a
 * SelectableItemsAdapter, and keeps the header count and the button in step with the adapter's
 * selection callback. Typed search text goes through a PublishSubject that debounces it before
 * filtering the adapter on the main thread. Pressing the button rebuilds selectedItems from the
 * adapter's selection map and returns both lists with RESULT_OK.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.selection.list.SelectableItemsAdapter
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_multiple_selection.*
import java.util.concurrent.TimeUnit

class MultipleSelectionActivity : BaseActivity() {
    /**
     * The full list on display. It is returned unchanged in the result under the same key it
     * arrived with.
     */
    private var selectableItems = ArrayList<Selectable>()
    /**
     * Starts as the preselected items and is replaced by the adapter's current selection when the
     * button is pressed.
     */
    private var selectedItems = ArrayList<Selectable>()
    private var searchEditText: EditText? = null
    /**
     * Created after the text watcher is attached. Because the watcher uses ?. calls, any text
     * change before creation is dropped.
     */
    private var searchSubject: PublishSubject<String>? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_selection)
        if (intent.hasExtra("extra_selectable_items")) {
            selectableItems = ArrayList(intent.getParcelableArrayListExtra("extra_selectable_items"))
            // An empty list shows the empty-state layout and hides the button area. The header
            // count here is the size of the full list, not of the selection.
            if (selectableItems.isNotEmpty()) {
                tv_header.visibility = View.VISIBLE
                tv_header.text = "BATCHES (${selectableItems.size})"
                ll_no_chat.visibility = View.GONE
                ll_btn_done.visibility = View.VISIBLE

                // For TYPE_MULTI_ANNOUNCEMENT, the button reads Done and the filters are hidden.
                if (intent.hasExtra("extra_type") && intent.getStringExtra("extra_type") == "TYPE_MULTI_ANNOUNCEMENT") {
                    btn_create_batch_announcement.text = getString(R.string.done)
                    filters_layout.visibility = View.GONE
                }
            } else {
                tv_header.visibility = View.GONE
                ll_no_chat.visibility = View.VISIBLE
                ll_btn_done.visibility = View.GONE
            }
        }

        if (intent.hasExtra("extra_selected_items")) {
            selectedItems = ArrayList(intent.getParcelableArrayListExtra("extra_selected_items"))
        }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            actionBar.title = "Select Batches"
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val adapter = SelectableItemsAdapter(selectableItems)
        adapter.setSelectedItems(selectedItems)
        adapter?.setSelectionListener(object : SelectableItemsAdapter.SelectionListener {
            // value drives the header. When it is above 0, the header shows "BATCHES (value)" and
            // the button is visible; at 0, both are hidden and the empty-state layout shows.
            override fun onSelectionChanged(value: Int) {
                if (value > 0) {
                    tv_header.visibility = View.VISIBLE
                    tv_header.text = "BATCHES ($value)"
                    ll_no_chat.visibility = View.GONE
                    btn_create_batch_announcement.visibility = View.VISIBLE
                } else {
                    tv_header.visibility = View.GONE
                    ll_no_chat.visibility = View.VISIBLE
                    btn_create_batch_announcement.visibility = View.GONE
                }
            }
        })
        rv_list.adapter = adapter
        rv_list.layoutManager = LinearLayoutManager(this)
        searchEditText = findViewById(R.id.et_search)

        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank text is emitted as an empty query, so clearing the field resets the filter.
                if (!TextUtils.isEmpty(text)) {
                    searchSubject?.onNext(text.toString().trim())
                } else {
                    searchSubject?.onNext("")
                }
            }
        })

        searchSubject = PublishSubject.create()
        // Only the last query after 750 ms without typing reaches the filter; for example, typing
        // "mat" quickly filters once for "mat" instead of three times. Results are observed on the
        // main thread, where the adapter is updated.
        searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ key ->
                adapter?.setLimit(0)
                adapter?.getFilter()?.filter(key)
            }, { throwable ->
                throwable.printStackTrace()
            })

        btn_create_batch_announcement.setOnClickListener {
            selectedItems.clear()
            // The returned list is rebuilt from the values of the adapter's selection map, so its
            // order follows that map's iteration order.
            for (entry in adapter?.getSelectedMap()?.entries!!) {
                selectedItems.add(entry.value)
            }

            val intent = Intent()
            intent.putParcelableArrayListExtra("extra_selectable_items", selectableItems)
            intent.putParcelableArrayListExtra("extra_selected_items", selectedItems)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        searchEditText?.setOnClickListener {
            searchEditText?.isEnabled = true
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow is routed to back handling, and no result is set on that path.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
