/*
 * Shows one course's faculties as a paged, searchable list, and lets the user remove a faculty or
 * add one from a recommended list or from contacts. onCreate wires the views and registers three
 * LiveData observers on FacultiesViewModel. Each fetchFaculties result reaches updateFacultyList,
 * which fills the adapter and caches the permission model and recommended faculties. Add and
 * remove actions go through the ViewModel, and on success they show a message and fetch again with
 * true. The refreshing flag is shared state: once set, leaving through onBackPressed returns
 * RESULT_OK to the caller.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.RecommendedFacultyModel
import co.valmera.app.data.model.videostore.overview.faculty.UpdateFacultyModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_store_faculties.*
import co.valmera.app.ui.base.LoadingStatus
import co.valmera.app.ui.base.ResourceStatus as Status
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.ui.common.helpers.ConversionUtils.toVisibility as isVisible
import co.valmera.app.ui.modules.videostore.overview.faculties.RecommendedFacultiesAdapter
import co.valmera.app.ui.modules.videostore.overview.faculties.StoreFacultiesAdapter
import co.valmera.app.ui.modules.videostore.viewmodels.FacultiesViewModel

/**
 * Acts as the listener for both adapters, so remove taps on the faculty list and add taps on
 * recommended cards arrive here as callbacks.
 */
class StoreFacultiesActivity : BaseActivity(),
        StoreFacultiesAdapter.StoreFacultiesListener,
        RecommendedFacultiesAdapter.RecommendedFacultyListener {

    /**
     * Intent extra keys this screen reads; PARAM_COURSE_ID is also forwarded to the contacts
     * screen.
     */
    companion object {
        private const val PARAM_COURSE_ID: String = "param_course_id"
        private const val PARAM_ADD_FACULTY: String = "param_add_faculty"
    }

    private lateinit var viewModel: FacultiesViewModel
    /**
     * Stays -1 when the launching intent has no course id extra, and that value is then sent with
     * every fetch, add and remove.
     */
    private var courseId: Int = -1

    /**
     * Replaced with a fresh Timer on each non-empty keystroke, because a java.util.Timer cannot
     * schedule new tasks once it has been cancelled.
     */
    private var searchTimer: Timer = Timer()
    /**
     * Created on the main thread, so it is bound to the main looper and brings timer callbacks
     * back onto the UI thread.
     */
    private val searchHandler: Handler = Handler()

    private lateinit var storeFacultiesAdapter: StoreFacultiesAdapter
    private var recommendedFacultiesAdapter: RecommendedFacultiesAdapter? = null

    /**
     * Null until a loaded page carries a permission model; it is reset to null on each refreshed
     * result and then filled again from that response.
     */
    private var facultyPermission: FacultyPermissionModel? = null
    private var addFacultyDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null

    /**
     * Set on the first refreshed result and never cleared, so a search or a re-fetch after add or
     * remove also makes back return RESULT_OK.
     */
    private var refreshing: Boolean = false
    /**
     * Filled only while empty, so pages that are not refreshes keep the recommendations from the
     * first response.
     */
    private var recommendedFaculties: ArrayList<RecommendedFacultyModel> = ArrayList()

    /**
     * One-shot request to open the add sheet automatically after the first successful load.
     */
    private var addFacultyRequested: Boolean = false

    /**
     * Delegates to the ViewModel, so it may only be called after setupViewModel has run in
     * onCreate.
     */
    fun getLoadingStatus(): LoadingStatus {
        return viewModel.loadingStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_faculties)
        setupViewModel()
        setupToolbar()

        // Read before the setup calls below, because setupStoreFacultiesList fetches with courseId
        // straight away.
        if (intent.hasExtra(PARAM_COURSE_ID))
            courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)

        tv_view_faculty_permission.setOnClickListener {
            val intent = Intent(this@StoreFacultiesActivity, StoreFacultyPermissionActivity::class.java)
            // Can still be null here if the user taps before the first successful load.
            intent.putExtra("param_faculty_permission", facultyPermission)
            startActivity(intent)
        }

        setupAddFacultyDialog()
        setupSearch()
        setupStoreFacultiesList()
        observeAllFaculties()
        observeFacultyAdded()
        observeFacultyMessage()

        // Setting this last is enough, because LiveData delivers to observers only once the
        // activity is started, which is after onCreate returns.
        if (intent.hasExtra(PARAM_ADD_FACULTY))
            addFacultyRequested = intent.getBooleanExtra(PARAM_ADD_FACULTY, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 111 is the request code used when opening the contacts screen from the add sheet; a
        // successful return re-fetches with true.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            viewModel.fetchFaculties(true, courseId)
        }
    }

    override fun onBackPressed() {
        // Once any refreshed result has been applied, the caller gets RESULT_OK so it can reload;
        // otherwise default back handling applies.
        if (refreshing) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item finishes directly and does not set the RESULT_OK that onBackPressed would
        // set.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViewModel() {
        // Injection runs first so viewModelFactory is ready before the provider uses it.
        activityComponent?.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[FacultiesViewModel::class.java]
    }

    private fun setupStoreFacultiesList() {
        rv_store_faculties.layoutManager = LinearLayoutManager(this)
        rv_store_faculties.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        storeFacultiesAdapter = StoreFacultiesAdapter(ArrayList(), this)
        rv_store_faculties?.adapter = storeFacultiesAdapter

        // Requests the first page before the scroll listener exists, so the listener only handles
        // later pages.
        viewModel.fetchFaculties(false, courseId)
        rv_store_faculties.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false only at the bottom, and requiring IDLE fires the
                // check once per settled scroll rather than during a fling.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Skipped while a request is in flight or when the ViewModel reports no
                    // further page.
                    if (!viewModel.isLoading() && viewModel.hasNextPage()) {
                        viewModel.fetchFaculties(false, courseId)
                    }
                }
            }
        })
    }

    private fun observeAllFaculties() {
        viewModel.allFaculties().observe(this, Observer {
            when(it.status) {
                Status.LOADING -> showLoading()
                Status.ERROR -> {
                    hideLoading()
                    onError(it.error?.localizedMessage)
                }
                Status.SUCCESS -> {
                    hideLoading()
                    // A SUCCESS that carries no data throws instead of updating the list.
                    val listResponse = it.data ?:  throw NullPointerException()
                    // The pair's first value is used as the refresh flag and the second as the
                    // page model.
                    updateFacultyList(listResponse.first, listResponse.second)

                    // Opens the sheet only after data has loaded, so the recommended list has been
                    // cached first; clearing the flag stops it reopening on later pages.
                    if (addFacultyRequested) {
                        tv_add_faculty.performClick()
                        addFacultyRequested = false
                    }

                    // The add button is shown only when hasNextPage is false; for example, while
                    // page 2 of 3 is pending it stays hidden.
                    tv_add_faculty.visibility = isVisible(!viewModel.hasNextPage())
                }
                else -> {
                    // Nothing to do
                }
            }
        })
    }

    /**
     * On success, shows the server message from the add response and re-fetches the list.
     */
    private fun observeFacultyAdded() {
        viewModel.facultyAdded().observe(this, Observer {
            when(it.status) {
                Status.LOADING -> showLoading()
                Status.ERROR -> {
                    hideLoading()
                    onError(it.error?.localizedMessage)
                }
                Status.SUCCESS -> {
                    hideLoading()
                    val facultyInfoResponse = it.data ?:  throw NullPointerException()
                    showFacultyAddedMessageView(facultyInfoResponse)
                }
                else -> {
                    // Nothing to do
                }
            }
        })
    }

    /**
     * Handles results that carry a plain message string; on success it shows the message and
     * re-fetches.
     */
    private fun observeFacultyMessage() {
        viewModel.facultyMessage().observe(this, Observer {
            when(it.status) {
                Status.LOADING -> showLoading()
                Status.ERROR -> {
                    hideLoading()
                    onError(it.error?.localizedMessage)
                }
                Status.SUCCESS -> {
                    hideLoading()
                    val facultyInfoResponse = it.data ?:  throw NullPointerException()
                    showMessageAndRefresh(facultyInfoResponse)
                }
                else -> {
                    // Nothing to do
                }
            }
        })
    }

    private fun setupToolbar() {
        toolbar_store_faculties.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_store_faculties)
        supportActionBar?.title = getString(R.string.store_faculties)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Routes the toolbar arrow through onBackPressed so the refreshing result is still
        // reported.
        toolbar_store_faculties?.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun dismissAddFacultyDialogView() {
        addFacultyDialog?.dismiss()
    }

    private fun showFacultyAddedMessageView(model : FacultyAddedResponseModel) {
       showMessageAndRefresh(model.message)
    }

    /**
     * Passes true so the next result rebuilds the list and the cached permission and
     * recommendations.
     */
    private fun showMessageAndRefresh(message : String?) {
        showMessage(message)
        viewModel.fetchFaculties(true, courseId)
    }

    private fun setupSearch() {
        // Paints the search plate white.
        search_view.findViewById<View>(R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white))

        // The container and the inner layout both expand the search view and hide the placeholder
        // label, so a tap anywhere on the search row opens it.
        layout_search_container.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }


        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }

        search_view.setOnSearchClickListener { tv_search.visibility = View.GONE }

        // Collapses back to the placeholder only when focus is lost with an empty query, so a
        // typed query stays visible.
        search_view.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus && search_view.query.toString().isEmpty()) {
                search_view.onActionViewCollapsed()
                tv_search.visibility = View.VISIBLE
            }
        }

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // An empty query cancels any pending delayed search; the query is cleared and the
                // list re-fetched only when the view has a nonzero width.
                if (TextUtils.isEmpty(newText)) {
                    searchTimer.cancel()
                    if (search_view.width > 0) {
                        viewModel.setSearchQuery(null)
                        viewModel.fetchFaculties(true, courseId)
                    }
                } else {
                    // Restart the delay so the search runs only after typing pauses
                    searchTimer.cancel()
                    // For example, typing "a" then "b" within 500 ms cancels the "a" task, so only
                    // one search runs, for "ab".
                    searchTimer = Timer()
                    searchTimer.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's background thread, so the ViewModel
                            // calls are posted to the main thread.
                            searchHandler.post {
                                viewModel.setSearchQuery(newText)
                                viewModel.fetchFaculties(true, courseId)
                            }
                        }
                    }, 500L)
                }
                // Returning true marks the change as handled.
                return true
            }
        })
    }

    override fun removeFaculty(facultiesInfoModel: FacultiesInfoModel, pos: Int) {
        // Nothing is removed until the user confirms; the second constructor argument is passed
        // through unchanged to MessageDialog.
        val dialog = MessageDialog(this, 1, R.drawable.ic_delete_dialog,
                getString(R.string.remove_confirmation),
                getString(R.string.remove_tutor_from_faculty),
                getString(R.string.yes_remove),
                object : MessageDialog.ConfirmListener {
                    override fun positiveBtnClick(dialogType: Int) {
                        val list: ArrayList<UpdateFacultyModel> = ArrayList()
                        // Throws if the faculty has no id; the removal is sent as a one-item list
                        // of UpdateFacultyModel.
                        list.add(UpdateFacultyModel(facultiesInfoModel.id!!, 0))
                        viewModel.removeFaculty(courseId, list)
                    }

                    override fun negativeBtnClick(dialogType: Int) {}
                },
                true,
                getString(R.string.cancel))
        // Not cancelable, so only the dialog buttons close it.
        dialog.setCancelable(false)
        if (!dialog.isShowing)
            dialog.show()
    }

    /**
     * Wraps the recommended faculty's name and mobile in a single ContactModel so it goes through
     * the same addFaculty call that takes a contact list.
     */
    override fun addFaculties(recommendedFacultyModel: RecommendedFacultyModel) {
        val contactModelList: ArrayList<ContactModel> = ArrayList()
        val contact = ContactModel()

        contact.name = recommendedFacultyModel.name
        contact.mobile = recommendedFacultyModel.mobile
        contactModelList.add(contact)

        val dialog = MessageDialog(this, 3, R.drawable.ic_publish_dialog,
                getString(R.string.add_faculty_confirmation),
                getString(R.string.add_faculty_msg),
                getString(R.string.yes_please),
                object : MessageDialog.ConfirmListener {
                    override fun positiveBtnClick(dialogType: Int) {
                        viewModel.addFaculty(courseId, contactModelList)
                        // Closes the bottom sheet only after the user confirms; cancelling leaves
                        // it open.
                        dismissAddFacultyDialogView()
                    }

                    override fun negativeBtnClick(dialogType: Int) {}
                },
                true,
                getString(R.string.cancel))
        dialog.show()
    }

    private fun setupAddFacultyDialog() {
        addFacultyDialog = BottomSheetDialog(this)
        // Inflated once here, and the same sheet and adapter are reused each time the add button
        // opens it.
        bottomSheetView = layoutInflater.inflate(R.layout.layout_bottomsheet_add_faculty, null)
        addFacultyDialog?.setContentView(bottomSheetView!!)

        val recommendedFacultiesRecyclerView = bottomSheetView?.findViewById<RecyclerView>(R.id.rv_recommended_faculties)
        recommendedFacultiesRecyclerView?.isNestedScrollingEnabled = false
        recommendedFacultiesRecyclerView?.setHasFixedSize(true)
        // Recommended faculties scroll horizontally inside the sheet.
        recommendedFacultiesRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recommendedFacultiesAdapter = RecommendedFacultiesAdapter(ArrayList(), this)
        recommendedFacultiesRecyclerView?.adapter = recommendedFacultiesAdapter

        val addFromContactsTextView = bottomSheetView?.findViewById<TextView>(R.id.tv_add_from_contacts)
        addFromContactsTextView?.setOnClickListener {
            addFacultyDialog?.dismiss()
            val contactsIntent = Intent(this@StoreFacultiesActivity, AddStudentFromContactsActivity::class.java)
                    .putExtra(PARAM_COURSE_ID, intent.getIntExtra(PARAM_COURSE_ID, -1))
                    .putExtra("PARAM_ADD_FACULTY", true)
            // Started for result so onActivityResult can re-fetch when contacts were added.
            startActivityForResult(contactsIntent, 111)
        }

        val cancelTextView = bottomSheetView?.findViewById<TextView>(R.id.tv_cancel_faculty_contacts)
        cancelTextView?.setOnClickListener { addFacultyDialog?.dismiss() }

        tv_add_faculty.setOnClickListener {
            addFacultyDialog?.show()
            // Hands the adapter whatever recommendations are cached at the moment the sheet opens.
            setRecommendedFaculties(recommendedFaculties)
        }
    }


    private fun setRecommendedFaculties(recommendedFacultyModelList: ArrayList<RecommendedFacultyModel>) {
        recommendedFacultiesAdapter?.addItems(recommendedFacultyModelList)
    }

    /**
     * Clears the ViewModel loading flag first, so the scroll listener can request the next page. A
     * refresh wipes the cached permission and recommendations so this response fills them again.
     * The header texts are set only while empty, so they keep their first values even after a
     * refresh. For example, page 2 (refresh false) leaves everything from page 1 and only appends
     * faculties.
     */
    private fun updateFacultyList(refresh: Boolean, allFacultiesModel: AllFacultiesModel) {
        viewModel.setLoading(false)

        if (refresh) {
            refreshing = true
            facultyPermission = null
            recommendedFaculties.clear()
        }

        if (tv_faculties_course.text.isEmpty())
            tv_faculties_course.text = allFacultiesModel.facultiesModel?.text

        if (tv_view_faculty_permission.text.isEmpty())
            tv_view_faculty_permission.text = allFacultiesModel.facultyPermissionModel?.text

        if (facultyPermission == null)
            allFacultiesModel.facultyPermissionModel?.let { facultyPermission = it }

        if (recommendedFaculties.isEmpty())
            allFacultiesModel.recommendedFacultiesList?.let { recommendedFaculties.addAll(it) }

        // The adapter gets the refresh flag along with the page's faculties, so it can tell a
        // reload from an appended page.
        allFacultiesModel.facultiesModel?.facultiesInfoList?.let { storeFacultiesAdapter.addFaculties(refresh, it) }
    }
}
