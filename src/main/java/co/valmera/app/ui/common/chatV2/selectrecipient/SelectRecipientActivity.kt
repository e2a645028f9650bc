/*
 * Lets the user pick chat recipients in one of several modes chosen by the "extra_type" extra: a
 * one-to-one conversation, a broadcast, a new group or additions to an existing group. onCreate
 * reads the launch extras, wires the adapter, search box and buttons, and then asks the presenter
 * for the filter options and the first page of recipients. The presenter answers through
 * showRecipients and onFiltersLoaded. Search text goes through a debounced subject into a fresh
 * first-page fetch, and scrolling to the end fetches the next page. The key sets of four filter
 * maps, which are also handed to the filter sheet, go with most fetches. Picks go on to the
 * broadcast or group screens under request codes 101 and 100, and onActivityResult restores what
 * those screens send back.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.tracking.chat.ChatTracker
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.AppDownloads
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.common.chat.filters.FilterBottomSheet
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity
import co.valmera.app.utils.constants.YesNo
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_multiple_selection.*
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SelectRecipientActivity : BaseActivity(), FiltersView {

    private var title: String? = null
    /**
     * Set only in onFiltersLoaded; until then the filters button re-requests filters instead of
     * opening the sheet.
     */
    private var filtersLoaded = false
    private var searchEditText: EditText? = null
    private var filterSheet: FilterBottomSheet? = null
    private var selectAllItem: MenuItem? = null
    /**
     * True when a broadcast selection means "every matching user except the unselected ones"; it
     * changes how the Next button counts recipients and what it sends.
     */
    private var allSelected = false
    /**
     * Mirrors the adapter's all-selected state through onAllSelectedChanged; it sets the menu
     * title and decides what the next toggle does.
     */
    private var selectAllToggled = false
    private var isCourseChat = false

    @Inject
    lateinit var presenter: PagedPresenter<FiltersView>

    private var appDownloads: AppDownloads? = null

    /**
     * Created in onCreate and torn down in onDestroy, so search events only reach the presenter
     * while the activity lives.
     */
    private var searchDisposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null

    private var adapter: SelectRecipientAdapter? = null

    private var selectedUsers: ArrayList<ChatUser> = ArrayList()
    /**
     * Stays -1 when the launch intent has no conversation id; it is passed to every fetch and to
     * addParticipants.
     */
    private var conversationId = -1

    /**
     * Filter option lists, filled by onFiltersLoaded and replaced by setFilterLists.
     */
    private var recipientTypes: ArrayList<UserType> = ArrayList()
    private var batchTypes: ArrayList<UserType> = ArrayList()
    private var courseTypes: ArrayList<UserType> = ArrayList()

    /**
     * Chosen filter values keyed by id; only their key sets are sent to the presenter, and these
     * same instances are given to the filter sheet.
     */
    private var recipientsMap: HashMap<Int, UserType> = HashMap()
    private var batchesMap: HashMap<Int, UserType> = HashMap()
    private var coursesMap: HashMap<Int, UserType> = HashMap()
    private var appDownloadsMap: HashMap<Int, UserType> = HashMap()

    /**
     * Picks the screen mode; it is compared as a plain string throughout, so an unknown value
     * behaves like none of the special cases.
     */
    private var type: String = "start_a_conversation"
    private var groupName: String? = ""
    /**
     * -1 means the count or the participant cap is not known yet; both are refreshed on every
     * showRecipients call.
     */
    private var totalCount = -1
    private var maxCount = -1

    /**
     * Carried from the launch intent to the broadcast screen and back again, so a composed message
     * survives the round trip.
     */
    private var attachments = ArrayList<Attachment>()
    private var message: String? = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Code 100 is the group screen's result. Returned picks are pushed back into the adapter
        // so going back keeps them, and "extra_result_intent" means the group flow finished, so
        // this screen closes too.
        if (requestCode == 100 && resultCode == RESULT_OK && intent != null) {
            if (intent.hasExtra("extra_selected_items")) {
                adapter?.setSelectedParticipants(intent.getSerializableExtra("extra_selected_items") as HashMap<Int, ChatUser>)
                if (intent.hasExtra("PARAM_GROUP_NAME"))
                    groupName = intent.getStringExtra("PARAM_GROUP_NAME")
                adapter?.notifyDataSetChanged()
            } else if (intent.hasExtra("extra_result_intent")) {
                finishWithResult()
            }

        } else if (requestCode == 101 && resultCode == RESULT_OK && intent != null) {
            if (intent.hasExtra("extra_selected_items")) {
                val mapSelectedUsers = HashMap<Int, ChatUser>()
                val mapUnselectedUsers = HashMap<Int, ChatUser>()
                val selectedUsers = intent.getStringArrayListExtra("extra_selected_items") as ArrayList<ChatUser>
                val unSelectedUsers = intent.getStringArrayListExtra("extra_unselected_items") as ArrayList<ChatUser>
                allSelected = intent.getBooleanExtra("extra_is_all_selected", false)
                if (intent.hasExtra("extra_message"))
                    message = intent.getStringExtra("extra_message")

                if (intent.hasExtra("extra_attachment"))
                    attachments =
                        intent.getParcelableArrayListExtra("extra_attachment")

                // Lists are re-keyed by userId; if a userId repeats, the last entry wins.
                selectedUsers.forEach { mapSelectedUsers[it.userId] = it }
                unSelectedUsers.forEach { mapUnselectedUsers[it.userId] = it }
                adapter?.setSelectedParticipants(mapSelectedUsers)
                adapter?.setSelectedUsersMap(mapSelectedUsers)
                adapter?.setUnselectedUsersMap(mapUnselectedUsers)
                // Restoring allSelected keeps the Next button's count in step with the state the
                // broadcast screen returned.
                adapter?.setAllSelected(allSelected)
                adapter?.notifyDataSetChanged()
            } else if (intent.hasExtra("extra_result_intent")) {
                finishWithResult()
            }

        }

        // Every result is also forwarded to the filter sheet, once the sheet exists.
        filterSheet?.onActivityResult(requestCode, resultCode, intent)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_selection)

        injectPresenter()

        // Read before setupAdapter runs, because that is where these users are handed to the
        // adapter as preselected.
        if (intent.hasExtra("extra_selected_items"))
            selectedUsers = ArrayList(intent.getParcelableArrayListExtra<ChatUser>("extra_selected_items"))

        if (intent.hasExtra("extra_message"))
            message = intent.getStringExtra("extra_message")

        if (intent.hasExtra("extra_attachment"))
            attachments = intent.getParcelableArrayListExtra("extra_attachment")

        if (intent.hasExtra("PARAM_CONVERSATION_ID"))
            conversationId = intent.getIntExtra("PARAM_CONVERSATION_ID", -1)

        if (intent.hasExtra("extra_title"))
            title = intent.getStringExtra("extra_title")

        if (intent.hasExtra("extra_type"))
            type = intent.getStringExtra("extra_type")
        // Both "start_group_chat" and "update_group_chat" end in "group_chat", so both put the
        // presenter in group-picker mode.
        presenter.setGroupPicker(type.endsWith("group_chat"))

        if (intent.hasExtra("extra_is_course_chat"))
            isCourseChat = intent.getBooleanExtra("extra_is_course_chat", false)

        // Every mode except one-to-one shows a selection counter, starting at zero.
        if (type != "start_a_conversation") {
            tv_header.visibility = View.VISIBLE
            tv_header.text = String.format(Locale.getDefault(), "SELECTED (0)")
        }

        // The type always decides the final title, so a title read from "extra_title" above is
        // replaced before setupToolbar reads it.
        title = when (type) {
            "start_a_conversation" -> "Select Recipient"
            "broadcast" -> "Select Recipients"
            "start_group_chat" -> "Add Participants"
            "update_group_chat" -> "Add Participants"
            else -> getString(R.string.select_recipients)
        }

        // setupAdapter must run before the search subscription and the first fetch, because their
        // results are delivered into the adapter.
        setupToolbar()

        searchSubject = PublishSubject.create()
        showNoChat(false)
        setupAdapter()
        setupSearch()
        setupButtons()

        //Bind to debounce search subject
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // With the 750 ms debounce, typing "ann" quickly sends one first-page fetch for
                // "ann". Copies of the current filter keys are taken, so later map changes do not
                // affect a request already made.
                presenter.fetchRecipients(
                    conversationId,
                    true,
                    it,
                    HashSet(batchesMap.keys),
                    HashSet(coursesMap.keys),
                    HashSet(appDownloadsMap.keys),
                    recipientsMap.keys.toHashSet()
                )
            }, { })

        // Filters are requested once at start-up; if they have not arrived, the filters button
        // retries later. The recipient fetch that follows starts with empty filters.
        if (!filtersLoaded) {
            //Load filters
            presenter.fetchFilters(false, null, null)
        }

        //Load recipients
        presenter.fetchRecipients(
            conversationId,
            true,
            searchEditText?.text.toString(),
            HashSet(),
            HashSet(),
            HashSet(),
            HashSet()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        selectAllItem = menu.findItem(R.id.option_1)
        // invalidateOptionsMenu rebuilds the menu, so the title follows selectAllToggled after
        // each change.
        if (selectAllToggled)
            selectAllItem?.title = "UNSELECT ALL"
        else
            selectAllItem?.title = "SELECT ALL"
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Completing the subject and disposing the subscription stops a pending debounced search
        // from calling the presenter after the activity is gone.
        searchSubject?.onComplete()
        searchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                toggleSelectAll()
                true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.option_1)

        // Select-all is offered only in broadcast mode.
        if (type.equals("broadcast", ignoreCase = true))
            item?.isVisible = true
        else
            item?.isVisible = false

        return true
    }

    /**
     * Setup the filters layout and the Done/Next button
     */
    private fun setupButtons() {
        // Filters are hidden when the presenter does not allow them or when this is a course chat.
        if (!presenter.canShowFilters())
            filters_layout.visibility = View.GONE

        if (isCourseChat)
            filters_layout.visibility = View.GONE

        // Until onFiltersLoaded has built the sheet, a tap only re-requests filters; a later tap
        // opens the sheet.
        filters_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!filtersLoaded) {
                    presenter.fetchFilters(false, null, null)
                } else {
                    showFilterSheet()
                }
            }
        })

        // Only the update mode finishes on this screen; the other modes lead to another screen, so
        // their label is "next".
        btn_create_batch_announcement.text = if (type == "update_group_chat") "Done" else getText(R.string.label_next)

        //Create button click listener
        btn_create_batch_announcement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Non-broadcast modes need at least one explicit pick. Broadcast skips this check
                // because its count can come from totalCount instead.
                if (adapter!!.selectedParticipants().size <= 0 && type != "broadcast") {
                    Toast.makeText(
                        this@SelectRecipientActivity,
                        getString(R.string.select_recipients),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    if (type == "broadcast") {
                        // For example, with all selected, totalCount 50 and 3 unselected, size is
                        // 47; without all selected, 5 selected and 2 unselected give 3.
                        val size = if (allSelected) {
                            totalCount - (adapter?.unselectedUsersMap()?.size ?: 0)
                        } else {
                            (adapter?.selectedUsersMap()?.size ?: 0) - (adapter?.unselectedUsersMap()?.size ?: 0)
                        }
                        if (size <= 0) {
                            Toast.makeText(
                                this@SelectRecipientActivity,
                                getString(R.string.select_recipients),
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        } else {
                            val intent = Intent(
                                this@SelectRecipientActivity,
                                CreateBroadcastActivity::class.java
                            )
                            val mSelectedList = ArrayList<ChatUser>()
                            // When all are selected, the selected list stays empty and the
                            // broadcast screen gets the exclusions plus the filter ids that define
                            // the audience.
                            if (!allSelected) {
                                adapter?.selectedUsersMap()?.forEach { mSelectedList.add(it.value) }
                            }
                            val mEUnselectedList = ArrayList<ChatUser>()
                            adapter?.unselectedUsersMap()?.forEach { mEUnselectedList.add(it.value) }

                            // The filter ids are passed on so the broadcast targets the same
                            // filtered audience shown here.
                            val selectedBatches = ArrayList(batchesMap.keys)
                            val selectedCourses = ArrayList(coursesMap.keys)
                            val selectedRecipients = ArrayList(recipientsMap.keys)
                            val selectedAppDownloads = ArrayList(appDownloadsMap.keys)
                            intent.putExtra("PARAM_SELECTED_LIST", mSelectedList)
                            intent.putExtra("PARAM_UNSELECTED_LIST", mEUnselectedList)
                            intent.putExtra("PARAM_IS_ALL_SELECTED", allSelected)
                            intent.putExtra("PARAM_SELECTED_COUNT", size)
                            intent.putExtra("PARAM_BATCH_IDS", selectedBatches)
                            intent.putExtra("PARAM_COURSE_IDS", selectedCourses)
                            intent.putExtra("PARAM_USER_IDS", selectedRecipients)
                            intent.putExtra("PARAM_APPDOWNLOADS_IDS", selectedAppDownloads)
                            intent.putExtra("extra_message", message)
                            intent.putExtra("extra_attachment", attachments)
                            // The result comes back under code 101 in onActivityResult.
                            startActivityForResult(intent, 101)
                        }
                    } else if (type == "start_group_chat") {
                        // When the presenter requires a minimum, fewer than two picks block group
                        // creation.
                        if (presenter.isMinParticipantsRequired() && (adapter?.selectedParticipants()?.size ?: 0) < 2) {
                            showToast("We need atleast 3 participants in this group")
                        } else {
                            // A maxCount of -1 means no cap; with a cap of 10, picking 11 shows
                            // the toast and stops.
                            if (maxCount != -1 && (adapter?.selectedParticipants()?.size ?: 0) > maxCount) {
                                showToast("Maximum $maxCount participants in a group :(")
                                return
                            }
                            // The result comes back under code 100 in onActivityResult.
                            val intent = Intent(this@SelectRecipientActivity, CreateGroupActivity::class.java)
                            intent.putExtra("PARAM_UI_TYPE", 1)
                            intent.putExtra("PARAM_PARTICIPANT_LIST", adapter?.selectedParticipants())
                            intent.putExtra("PARAM_GROUP_NAME", groupName)
                            startActivityForResult(intent, 100)
                        }
                    } else if (type == "update_group_chat") {
                        // The update mode opens no screen here; the presenter adds the picked
                        // users to the existing conversation.
                        presenter.addParticipants(conversationId, adapter?.selectedParticipants(), YesNo.YES.value)
                    }
                }
            }

        })
    }

    /**
     * Show the filter bottom sheet to update recipients
     */
    private fun showFilterSheet() {
        filterSheet?.show(supportFragmentManager, "FILTER_BOTTOM_SHEET")
    }

    /**
     * Setup the recycler view adapter and recycler view
     */
    private fun setupAdapter() {
        // Multi-select is on for every type except "start_a_conversation".
        adapter = SelectRecipientAdapter(this@SelectRecipientActivity, !type.equals("start_a_conversation", ignoreCase = true),type)
        adapter?.setPreselectedUsers(selectedUsers)
        adapter?.setListener(object : SelectRecipientAdapter.Listener {
            override fun onUserClicked(user: ChatUser) {
                // The tracking event is sent before the permission check, so it fires even when
                // permissions are still missing.
                ChatTracker.trackEvent(
                    this@SelectRecipientActivity,
                    ChatTracker.eventName(),
                    null,
                    user.conversationId
                )
                // A chat window opens only when both permissions are granted; otherwise they are
                // requested and the user has to tap again.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
                    val cp = DbParticipant().apply {
                        name = user.name
                        userId = user.userId
                        imageUrl = user.imageUrl
                    }
                    val intent = Intent(this@SelectRecipientActivity, ChatWindowActivity::class.java).apply {
                        putExtra("Participant_Parcel", cp)
                        putExtra("PARAM_CONVERSATION_ID", user.conversationId)
                    }
                    startActivity(intent)
                    // Finishing means going back from the chat window skips this picker.
                    finish()
                } else {
                    askPermissions(
                        1,
                        *presenter.getPermissionRequests(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                }
            }

            override fun onSelectionCountChanged(selectedCurrentPageCount: Int) {
                // For example, 4 picks with a cap of 10 show "SELECTED (4/10)"; with no cap they
                // show "SELECTED (4)".
                if (type != "start_a_conversation") {
                    if (maxCount != -1)
                        tv_header.text =
                            String.format(Locale.getDefault(), "SELECTED (%d/%d)", selectedCurrentPageCount, maxCount)
                    else
                        tv_header.text = String.format(Locale.getDefault(), "SELECTED (%d)", selectedCurrentPageCount)
                }
            }

            override fun onAllSelectedChanged(isAllSelected: Boolean) {
                // invalidateOptionsMenu makes onCreateOptionsMenu retitle the select-all item from
                // the new flag.
                selectAllToggled = isAllSelected
                invalidateOptionsMenu()
            }

        })
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The last visible index plus one equals itemCount only at the bottom; for
                // example, index 19 of 20 items gives 20.
                val currentCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1
                // The isLoading and canLoadMore guards stop repeated scroll events from requesting
                // the same page twice; false asks for the next page, not the first.
                if (recyclerView.adapter != null && currentCount == recyclerView.adapter?.itemCount && !presenter.isLoading() && presenter.canLoadMore()) {
                    presenter.fetchRecipients(
                        conversationId,
                        false,
                        searchEditText?.text.toString(),
                        HashSet(batchesMap.keys),
                        HashSet(coursesMap.keys),
                        HashSet(appDownloadsMap.keys),
                        HashSet(recipientsMap.keys)
                    )
                }
            }
        })
    }

    /**
     * Setup the search field
     */
    private fun setupSearch() {
        searchEditText = findViewById(R.id.et_search)
        searchEditText?.hint = getString(R.string.search_by_name_or_number)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                // Every change pushes the trimmed text; the debounce in onCreate decides when a
                // fetch actually happens.
                searchSubject?.onNext(charSequence.toString().trim())
            }
        })
    }

    /**
     * Show the no recipients label if recipients not found
     */
    private fun showNoChat(noChat: Boolean) {
        if (noChat) {
            ll_no_chat.visibility = View.VISIBLE
        } else {
            ll_no_chat.visibility = View.GONE
        }
    }

    /**
     * Select all the recipients or unselect all depending upon the flag allSelected
     */
    private fun selectAll(allSelected: Boolean) {
        // The title is set from selectAllToggled as it stands when this runs, and the adapter then
        // applies the choice to the list.
        if (selectAllToggled)
            toolbar.menu.findItem(R.id.option_1).title = "UNSELECT ALL"
        else
            toolbar.menu.findItem(R.id.option_1).title = "SELECT ALL"
        adapter?.selectAll(allSelected)
    }

    /**
     * Inject the presenter
     */
    private fun injectPresenter() {
        // Must run before anything touches the presenter, which is why onCreate calls it first.
        activityComponent.inject(this@SelectRecipientActivity)
        presenter.setView(this@SelectRecipientActivity)
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Setup the toolbar and header title
     */
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
    }


    /**
     * Toggle select all functionality when select all menu button clicked
     */
    private fun toggleSelectAll() {
        if (adapter?.isSearchActive() == true) {
            // While a search is active, the toggle only changes the adapter and leaves allSelected
            // alone, so the broadcast count stays based on explicit picks.
            adapter?.selectAll(!selectAllToggled)
        } else {
            allSelected = !selectAllToggled
            selectAll(allSelected)
        }
    }

    override fun showRecipients(
        isSearch: Boolean,
        users: ArrayList<ChatUser>,
        totalCount: Int,
        maxCount: Int,
        deleteParticipants: Boolean
    ) {
        // Stored so the Next button and the headers can use the latest total and cap.
        this.totalCount = totalCount
        this.maxCount = maxCount
        val searchText = searchEditText?.text.toString()
        // A search counts as active only when the trimmed box text is non-empty.
        adapter?.setSearchActive(!TextUtils.isEmpty(searchText.trim()))

        val text = this.totalCount
        // The first results reveal the done bar in multi-select modes; with a cap, a limit banner
        // appears and the counter resets to zero.
        if (ll_btn_done.visibility == View.GONE && !type.equals("start_a_conversation",true)) {
            ll_btn_done.visibility = View.VISIBLE
            if (maxCount != -1) {
                tvHeaderTitle.visibility = View.VISIBLE
                tvHeaderTitle.text = "Maximum $maxCount participants in a group"
                tv_header.text = String.format(Locale.getDefault(), "SELECTED (%d/%d)", 0, maxCount)
            } else {
                tvHeaderTitle.visibility = View.GONE
            }
        } else if (type == "start_a_conversation" && text != -1) {
            tv_header.visibility = View.VISIBLE
            if (maxCount != -1)
                tv_header.text = String.format(Locale.getDefault(), "USERS (%d/%d)", text, maxCount)
            else {
                tvHeaderTitle.visibility = View.GONE
                tv_header.text = String.format(Locale.getDefault(), "USERS (%d)", text)
            }
        }
        adapter?.addUsers(isSearch, users)
        // An empty list shows the no-recipients label and hides the done bar.
        showNoChat((adapter?.itemCount ?: 0) <= 0)

        if (adapter?.itemCount == 0) {
            ll_btn_done.visibility = View.GONE
        }

        // Responses that are not searches reset the adapter's page state, and broadcast mode shows
        // the total user count.
        if (!isSearch) {
            if (type.equals("broadcast", true))
                tv_header.text = String.format(Locale.getDefault(), "USERS (%d)", text)
            adapter?.resetPage()

            // When the presenter asks for it, existing picks are cleared and the select-all state
            // is reset, so the menu title is rebuilt as "SELECT ALL".
            if (deleteParticipants) {
                adapter?.clearParticipants()
                selectAllToggled = false
                allSelected = false
                invalidateOptionsMenu()
            }
        }
    }

    override fun onFiltersLoaded(isSearch: Boolean, filterData: FiltersData) {
        // The lists are appended to, not replaced. The sheet gets this activity's map instances,
        // so its choices land in the maps sent with later fetches.
        filtersLoaded = true
        recipientTypes.addAll(filterData.data.userType.userTypeList)
        batchTypes.addAll(filterData.data.batchData.batchesList)
        courseTypes.addAll(filterData.data.courseData.coursesList)
        appDownloads = filterData.data.appDownloads

        filterSheet = FilterBottomSheet(recipientTypes, batchTypes, courseTypes, appDownloads, recipientsMap, batchesMap, coursesMap, appDownloadsMap)
    }

    /**
     * Method to update filter lists on filters updated
     */
    fun setFilterLists(recipientsList: List<UserType>, batchesList: List<UserType>, coursesList: List<UserType>, appDownloadsList: List<UserType>, recipientsHash: HashMap<Int, UserType>, batchesHash: HashMap<Int, UserType>, coursesHash: HashMap<Int, UserType>, appDownloadsHash: HashMap<Int, UserType>) {
        // Adopts the lists and maps passed in as the new filter state, then refetches the first
        // page with them, passing an extra true flag to the presenter.
        this.recipientTypes = recipientsList as ArrayList<UserType>
        this.batchTypes = batchesList as ArrayList<UserType>
        this.courseTypes = coursesList as ArrayList<UserType>
        this.recipientsMap = recipientsHash
        this.batchesMap = batchesHash
        this.coursesMap = coursesHash
        val appDownloadTypes = appDownloadsList as ArrayList<UserType>
        this.appDownloadsMap = appDownloadsHash
        presenter.fetchRecipients(
            conversationId,
            true,
            searchEditText?.text.toString(),
            batchesHash.keys.toHashSet(),
            coursesHash.keys.toHashSet(),
            appDownloadsHash.keys.toHashSet(),
            recipientsHash.keys.toHashSet(),
            true
        )
    }

    override fun finishWithResult() {
        // An empty OK result tells the caller the flow completed; onActivityResult calls this when
        // a downstream screen reports completion.
        setResult(RESULT_OK, Intent())
        finish()
    }

    companion object
}
