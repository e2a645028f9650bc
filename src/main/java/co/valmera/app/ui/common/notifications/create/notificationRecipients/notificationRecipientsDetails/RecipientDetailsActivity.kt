/*
 * Lets the user pick recipients of one type ("batch" or "course") from a list and hands the choice
 * back to the activity that launched it. onCreate needs the PARAM_RECIPIENT_TYPE extra; it
 * attaches the presenter and wires up the toolbar, search box, Done button and select-all label.
 * The presenter later calls showRecipients, which restores earlier choices from the launching
 * intent, marks the matching items and builds the RecipientAdapter. The adapter's listener keeps
 * two maps, keyed by recipient value, and a 0/1 allSelected flag in step with taps, and Done packs
 * them into the result intent.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import co.valmera.app.ViewIds
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.notifications.create.recipients.RecipientAdapter
import co.valmera.app.ui.common.notifications.create.recipients.details.RecipientDetailsPresenter
import co.valmera.app.ui.common.notifications.create.recipients.details.RecipientDetailsView
import javax.inject.Inject

class RecipientDetailsActivity : BaseActivity(), RecipientDetailsView {

    @Inject
    lateinit var presenter: RecipientDetailsPresenter<RecipientDetailsView>

    private lateinit var adapter: RecipientAdapter

    private var searchLayout: LinearLayout? = null

    /**
     * Both maps are keyed by RecipientModel.value, and the listener removes a key from one map
     * before putting it in the other.
     */
    private var selectedRecipients: HashMap<Int, RecipientModel> = hashMapOf()
    private var unselectedRecipients: HashMap<Int, RecipientModel> = hashMapOf()

    /**
     * Only 0 or 1 is ever assigned by this class: select-all toggles between them and the listener
     * sets them.
     */
    private var allSelected: Int = 0
    /**
     * Created on the first findCachedView call rather than here.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        const val PARAM_RECIPIENT_TYPE = "PARAM_RECIPIENT_TYPE"
        const val PARAM_SELECTED_ARRAY = "PARAM_SELECTED_ARRAY"
        const val PARAM_UNSELECTED_ARRAY = "PARAM_UNSELECTED_ARRAY"
        const val PARAM_ALL_SELECTED = "PARAM_ALL_SELECTED"
    }

    /**
     * true shows "Deselect All", the action a tap would now perform, and false shows "Select All".
     */
    private fun setSelectAllLabel(label: Boolean) {
        if (label) {
            (findCachedView(ViewIds.tv_recipient_select_all) as TextView).text = "Deselect All"
        } else {
            (findCachedView(ViewIds.tv_recipient_select_all) as TextView).text = "Select All"
        }
    }

    fun setAllSelected(value: Int) {
        allSelected = value
    }

    /**
     * The result carries the flag, both maps flattened to lists, and the type under the same keys
     * showRecipients reads. The caller therefore can pass it back in to restore this state. The
     * caller sees 143 as the result code.
     */
    private fun setResultAndFinish(recipientType: String?) {
        val intent = Intent()
        intent.putExtra(PARAM_ALL_SELECTED, allSelected)
        intent.putParcelableArrayListExtra(PARAM_SELECTED_ARRAY, mapToList(selectedRecipients))
        intent.putParcelableArrayListExtra(PARAM_UNSELECTED_ARRAY, mapToList(unselectedRecipients))
        intent.putExtra(PARAM_RECIPIENT_TYPE, recipientType)

        setResult(143, intent)
        finish()
    }

    /**
     * The toolbar is set up first so the action bar exists before the home arrow can be used in
     * onOptionsItemSelected.
     */
    private fun setupViews(recipientType: String) {
        setupToolbar()
        setupSearchView()

        searchLayout = (findViewById<LinearLayout>(R.id.layout_search))

        searchLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onSearchClicked()
            }
        })


        presenter.setRecipientType(type = recipientType)
        (findCachedView(ViewIds.b_done) as Button).setOnClickListener {
            setResultAndFinish(recipientType)
        }

        (findCachedView(ViewIds.tv_recipient_select_all) as TextView).setOnClickListener {
            // adapter is assigned only in showRecipients, and only for a non-empty list, so a tap
            // before then is ignored instead of throwing on the lateinit property.
            if (!::adapter.isInitialized) return@setOnClickListener
            // Flips the flag: for example 1 becomes 0, the label turns to "Select All" and the
            // adapter is given 0.
            if (getAllSelected() == 1) {
                setAllSelected(0)
            } else {
                setAllSelected(1)
            }

            setSelectAllLabel(getAllSelected() == 1)
            getAdapter().setAllSelectedState(getAllSelected())
        }

    }

    /**
     * If two recipients share a value, the later one in the list replaces the earlier entry.
     */
    private fun toRecipientMap(array: ArrayList<RecipientModel>): HashMap<Int, RecipientModel> {
        val map = hashMapOf<Int, RecipientModel>()
        array.forEach { recipient -> map.put(recipient.value, recipient) }
        return map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipient_details)
        // Without a type the screen closes at once, before the presenter is attached or any view
        // is wired.
        if (intent.hasExtra(PARAM_RECIPIENT_TYPE)) {
            attachPresenter()
            val recipientType = intent.getStringExtra(PARAM_RECIPIENT_TYPE)
            setupViews(recipientType = recipientType)
        } else {
            finish()
        }

    }

    /**
     * The toolbar's home arrow is routed through onBackPressed, the same path as the system back
     * button, rather than through setResultAndFinish.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Acts only while the search box is collapsed: it hides the hint text and expands the box, and
     * a second tap does nothing.
     */
    fun onSearchClicked() {
        if ((findCachedView(ViewIds.search_view) as SearchView).isIconified) {
            (findCachedView(ViewIds.tv_search) as TextView).visibility = View.GONE
            (findCachedView(ViewIds.search_view) as SearchView).isIconified = false
        }
    }

    fun getAdapter(): RecipientAdapter {
        return this.adapter
    }

    fun getAllSelected(): Int {
        return this.allSelected
    }

    fun getSelectedRecipients(): HashMap<Int, RecipientModel> {
        return this.selectedRecipients
    }

    fun getUnselectedRecipients(): HashMap<Int, RecipientModel> {
        return this.unselectedRecipients
    }


    override fun getActivityComponent(): ActivityComponent? {
        return null
    }


    private fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Every lookup below goes through findCachedView, so each view id is resolved with
     * findViewById at most once while it is found.
     */
    private fun setupSearchView() {
        (findCachedView(ViewIds.search_view) as SearchView).findViewById<View>(R.id.search_plate)
                .setBackgroundColor(resources.getColor(R.color.white))

        (findCachedView(ViewIds.search_view) as SearchView).setOnSearchClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (findCachedView(ViewIds.tv_search) as TextView).visibility = View.GONE
            }
        })

        (findCachedView(ViewIds.search_view) as SearchView).setOnCloseListener(object : SearchView.OnCloseListener {
            // Returning false leaves SearchView to collapse itself as usual after the hint text is
            // shown again.
            override fun onClose(): Boolean {
                (findCachedView(ViewIds.tv_search) as TextView).visibility = View.VISIBLE
                return false
            }
        })

        (findCachedView(ViewIds.search_view) as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filtering already happens on every keystroke, so submit adds nothing and falls back
            // to default handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (!::adapter.isInitialized) return true
                // An empty query is passed to the adapter as null rather than as "".
                if (TextUtils.isEmpty(newText)) {
                    getAdapter().filter(null)
                } else {
                    getAdapter().filter(newText)
                }

                // Runs after filtering so the count in the label matches what getRecipients
                // returns for the current query.
                updateTabLabel()
                return true
            }

        })
    }

    private fun setupToolbar() {
        (findCachedView(ViewIds.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        (findCachedView(ViewIds.toolbar) as Toolbar).title = "Select Recipients"

        setSupportActionBar(findCachedView(ViewIds.toolbar) as Toolbar)
        // Safe to dereference here only because setSupportActionBar was called on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * Re-reads the type from the intent each time. "batch" with 12 recipients shows "Batches
     * (12)", and any other type leaves the label unchanged.
     */
    private fun updateTabLabel() {
        val recipientType = intent.getStringExtra(PARAM_RECIPIENT_TYPE)
        if (recipientType != null) {
            when (recipientType) {
                "batch" -> (findCachedView(ViewIds.tv_batches_label) as TextView).text =
                        "Batches (" + getAdapter().getRecipients().size + ")"

                "course" -> (findCachedView(ViewIds.tv_batches_label) as TextView).text =
                        "Courses (" + getAdapter().getRecipients().size + ")"
            }
        }
    }


    /**
     * Restoring happens here, when data arrives, and not in onCreate. An extra that is absent
     * keeps the empty map or the 0 flag.
     */
    override fun showRecipients(recipientModel: NotificationRecipientsModel, recipientType: String) {
        if (intent.hasExtra(PARAM_SELECTED_ARRAY)) {
            val selected = intent.getParcelableArrayListExtra<RecipientModel>(PARAM_SELECTED_ARRAY)
            selectedRecipients = toRecipientMap(selected)
        }

        if (intent.hasExtra(PARAM_UNSELECTED_ARRAY)) {
            val unselected = intent.getParcelableArrayListExtra<RecipientModel>(PARAM_UNSELECTED_ARRAY)
            unselectedRecipients = toRecipientMap(unselected)
        }

        if (intent.hasExtra(PARAM_ALL_SELECTED)) {
            allSelected = intent.getIntExtra(PARAM_ALL_SELECTED, 0)
        }

        var recipientData: ArrayList<RecipientModel>
        // An unknown type returns before any adapter exists. A missing data list throws through
        // the !! operators.
        when (recipientType) {
            "batch" -> recipientData = recipientModel.data?.responseData?.batchData!!
            "course" -> recipientData = recipientModel.data?.responseData?.courseData!!
            else -> return
        }

        // Marks each fetched item whose value matches a restored selection. With selected {5, 9}
        // and data values [3, 5, 7], only the item with value 5 is marked. Items are only ever set
        // to selected here, and the unselected map is not applied.
        if (selectedRecipients.size > 0) {

            for (recipient in selectedRecipients) {
                val selectedId = recipient.key
                val selectedRecipient = recipient.value
                var index = 0

                for (model in recipientData) {
                    if (selectedRecipient.value == model.value) {
                        recipientData.get(index).isSelected = true
                    }
                    index++
                }
            }

        }

        // For an empty list no adapter is built and the labels keep their layout text, so the
        // select-all and search guards stay in effect.
        if (recipientData.size > 0) {

            adapter = RecipientAdapter(this, recipientData,
                    object : RecipientAdapter.OnRecipientSelectedListener {

                        // hasDeselectedAll marks changes that are part of a bulk deselect, which
                        // must not rewrite the flag or the label.
                        override fun onRecipientSelected(recipient: RecipientModel, hasDeselectedAll: Boolean) {
                            // A selection sets the flag to 1 only once the adapter reports every
                            // item selected.
                            if (recipient.isSelected) {
                                getUnselectedRecipients().remove(recipient.value)
                                getSelectedRecipients().put(recipient.value, recipient)

                                if (getAdapter().isAllSelected() && !hasDeselectedAll) {
                                    setAllSelected(1)
                                    setSelectAllLabel(true)
                                }

                            } else {
                                getSelectedRecipients().remove(recipient.value)
                                getUnselectedRecipients().put(recipient.value, recipient)

                                if (!hasDeselectedAll) {
                                    setAllSelected(0)
                                    setSelectAllLabel(false)
                                }
                            }
                        }
                    })

            adapter.setSelectable(false)
            (findCachedView(ViewIds.rv_all_recipients) as RecyclerView).layoutManager = LinearLayoutManager(this)
            (findCachedView(ViewIds.rv_all_recipients) as RecyclerView).adapter = getAdapter()


            // The label comes from the adapter's own state, not from the allSelected value
            // restored from the intent.
            if (getAdapter().isAllSelected()) {
                setSelectAllLabel(true)
            } else {
                setSelectAllLabel(false)
            }

            updateTabLabel()
        }
    }

    /**
     * Values come out in HashMap iteration order, not in the order the user picked them.
     */
    private fun mapToList(
            recipientMap:
            HashMap<Int, RecipientModel>): ArrayList<RecipientModel> {
        val list = arrayListOf<RecipientModel>()

        for (map in recipientMap) {
            list.add(map.value)
        }

        return list
    }

    // Looks a view up once by id and keeps it for later calls.
    private fun findCachedView(resourceId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        // A missing id is stored as null, so it is looked up again on every later call.
        val view: View? = viewCache!!.get(resourceId)

        if (view == null) {
            val view = findViewById<View>(resourceId)
            viewCache?.put(resourceId, view)

            return view

        } else {
            return view
        }
    }

}
