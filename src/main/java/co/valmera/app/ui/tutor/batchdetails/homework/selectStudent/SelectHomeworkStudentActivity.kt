/*
 * Lets a tutor pick students from a paged, searchable list, either to return the choice to the
 * calling screen or, in approve mode, to bulk-approve a homework's students. Intent extras seed
 * the selection state, which is copied into the adapter before the presenter loads the first page.
 * Later pages load on scroll and search reloads from page one, both through the presenter, which
 * reports back via onStudentsLoaded or onStudentDetailsLoaded. Done either returns the selection
 * in a result intent or opens a bottom sheet whose apply button calls approveStudents, and
 * onBulkApproved then closes the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import javax.inject.Inject
import java.util.concurrent.TimeUnit
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.batch.homework.selectstudent.StudentSelectionAdapter
import co.valmera.app.ui.tutor.batch.homework.selectstudent.StudentSelectionPresenter
import co.valmera.app.ui.tutor.batch.homework.selectstudent.StudentSelectionView
import co.valmera.app.utils.ErrorLogger
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_select_homework_student.*

class SelectHomeworkStudentActivity : BaseActivity(), StudentSelectionView {

    override fun getActivityComponent(): ActivityComponent? = null

    // Set up in injectDependencies, which onCreate runs before any load call, since every load and
    // callback goes through this presenter.
    @Inject
    lateinit var presenter: StudentSelectionPresenter<StudentSelectionView>

    // Created in setupSearch; the safe call in the query listener drops any text emitted before
    // the subject exists.
    private var searchSubject: PublishSubject<String>? = null
    private var adapter: StudentSelectionAdapter? = null
    // Only read in approve mode; stays -1 unless EXTRA_HOMEWORK_ID is read in onCreate.
    private var homeworkId = -1
    private var batchCode: String? = null

    private var isApprove = false
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var tvSubmittedBy: TextView? = null
    private var tvApproved: TextView? = null
    // Total reported by the server in the details model, as opposed to totalStudentsCount, which
    // comes from the intent.
    private var totalStudents = 0

    // Selection is stored in two ways: when isAllSelected is true, unselectedIds lists the
    // exclusions; otherwise selectedIds lists the picks.
    private var isAllSelected = false
    private val selectedIds = arrayListOf<Int>()
    private val unselectedIds = arrayListOf<Int>()

    // Mirrors the adapter's select-all callback and decides the label of the menu item and header
    // toggle.
    private var selectAllState = false
    private var totalStudentsCount = 0

    // The three selection keys are read from the incoming intent and also written back into the
    // result intent under the same names.
    companion object {
        const val EXTRA_BATCH_CODE = "EXTRA_BATCH_CODE"
        const val EXTRA_HOMEWORK_ID = "EXTRA_HOMEWORK_ID"
        const val EXTRA_IS_ALL_SELECTED = "EXTRA_IS_ALL_SELECTED"
        const val EXTRA_SELECTED_ITEMS = "EXTRA_SELECTED_ITEMS"
        const val EXTRA_UNSELECTED_ITEMS = "EXTRA_UNSELECTED_ITEMS"
        const val EXTRA_TOTAL_STUDENTS_COUNT = "EXTRA_TOTAL_STUDENTS_COUNT"
        const val EXTRA_IS_APPROVE = "EXTRA_IS_APPROVE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_homework_student)

        injectDependencies()
        setupToolbar()

        // Branches are checked in order, so a batch code wins when both extras are present;
        // approve mode then keeps homeworkId at -1.
        when {
            intent.hasExtra(EXTRA_BATCH_CODE) -> batchCode = intent.getStringExtra(EXTRA_BATCH_CODE)
            intent.hasExtra(EXTRA_HOMEWORK_ID) -> homeworkId = intent.getIntExtra(EXTRA_HOMEWORK_ID, -1)
            else -> finish()
        }

        if (intent.hasExtra(EXTRA_IS_ALL_SELECTED)) {
            isAllSelected = intent.getBooleanExtra(EXTRA_IS_ALL_SELECTED, false)
        }

        if (intent.hasExtra(EXTRA_SELECTED_ITEMS)) {
            val ids = intent.getIntegerArrayListExtra(EXTRA_SELECTED_ITEMS)
            selectedIds.addAll(ids)
        }

        if (intent.hasExtra(EXTRA_UNSELECTED_ITEMS)) {
            val ids = intent.getIntegerArrayListExtra(EXTRA_UNSELECTED_ITEMS)
            unselectedIds.addAll(ids)
        }

        if (intent.hasExtra(EXTRA_TOTAL_STUDENTS_COUNT)) {
            totalStudentsCount = intent.getIntExtra(EXTRA_TOTAL_STUDENTS_COUNT, 0)
        }

        if (intent.hasExtra(EXTRA_IS_APPROVE)) {
            isApprove = intent.getBooleanExtra(EXTRA_IS_APPROVE, false)
        }

        // Tapping anywhere on the search row expands the SearchView and hides the placeholder
        // label.
        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }

        // Search and adapter are set up before the first load below, so results arriving from the
        // presenter find an adapter to fill.
        setupSearch()
        setupRecyclerView()

        btnDone.setOnClickListener { onDoneClicked() }

        if (isApprove) {
            llSelectionHeader.visibility = View.VISIBLE
            tvSelectUnselectAll.setOnClickListener { toggleSelectAll() }
            setupBottomSheet()
            // Shows the intent count until onStudentDetailsLoaded replaces it with the server
            // total.
            tvStudentsCount.text = "STUDENTS (${totalStudentsCount})"
            btnDone?.text = "Approve"
            presenter.loadStudentDetails(homeworkId, true, null)
        } else {
            // Assign mode needs a batch code, since this branch runs only when isApprove is false.
            presenter.loadStudents(batchCode!!, true, null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val selectAllItem = menu.findItem(R.id.option_1)

        if (isApprove) {
            selectAllItem.isVisible = false
        }

        // Runs on every invalidateOptionsMenu, so the title follows selectAllState after each
        // adapter callback.
        selectAllItem?.let {
            it.title = if (selectAllState) "UNSELECT ALL" else "SELECT ALL"
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.option_1 -> toggleSelectAll()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun onDoneClicked() {
        // A select-all choice counts as valid even with no individual picks; only an empty manual
        // selection is rejected here.
        if(!isAllSelected && adapter?.getSelectedIds()?.isEmpty()==true){
            showMessage("Please select student(s) first!")
            return
        }

        val resultIntent = Intent()
        // Copies the adapter's current picks into the fields so the counts below and the result
        // extras use the latest selection.
        selectedIds.clear()
        adapter?.getSelectedIds()?.forEach { selectedIds.add(it) }

        unselectedIds.clear()
        adapter?.getUnselectedIds()?.forEach { unselectedIds.add(it) }

        // In approve mode no result is returned here; the sheet shows the counts and the approval
        // starts from its apply button.
        if (isApprove) {
            val count = getSelectedCount()
            tvSubmittedBy?.text = totalStudents.toString()
            tvApproved?.text = count.toString()
            bottomSheetDialog?.show()
            return
        } else if (getStudentCount() <= 0) {
            showMessage("Please select student(s) first!")
            return
        }

        resultIntent.putExtra(EXTRA_IS_ALL_SELECTED, isAllSelected)
        resultIntent.putExtra(EXTRA_SELECTED_ITEMS, selectedIds)
        resultIntent.putExtra(EXTRA_UNSELECTED_ITEMS, unselectedIds)

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    // Counts students chosen using the intent total, e.g. all selected with 30 students and 4
    // exclusions gives 26, while a manual pick of 5 gives 5.
    private fun getStudentCount(): Int {
        return if (isAllSelected) {
            if (unselectedIds.size > 0) totalStudentsCount - unselectedIds.size
            else totalStudentsCount
        } else {
            if (selectedIds.size == totalStudentsCount) totalStudentsCount
            else selectedIds.size
        }
    }

    // Same rule as getStudentCount but based on the server total, so all selected with 40 students
    // and 3 exclusions gives 37.
    private fun getSelectedCount(): Int {
        return if (isAllSelected) {
            if (unselectedIds.size > 0) totalStudents - unselectedIds.size
            else totalStudents
        } else {
            selectedIds.size
        }
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setupRecyclerView() {
        // Built empty; rows arrive later through setStudents and addStudents.
        adapter = StudentSelectionAdapter(arrayListOf()).apply {
            setOnSelectAllListener(object : StudentSelectionAdapter.OnSelectAllListener {
                // This parameter shadows the field of the same name; only selectAllState and the
                // labels change here.
                override fun onSelectAllChanged(isAllSelected: Boolean) {
                    selectAllState = isAllSelected
                    invalidateOptionsMenu()
                    tvSelectUnselectAll.text = if (isAllSelected) "UNSELECT ALL" else "SELECT ALL"
                }
            })
        }

        // Restores the selection passed in through the intent before the adapter is attached;
        // updateAllSelected runs after the ids are in place.
        selectedIds.forEach { id ->
            adapter?.getSelectedIds()?.add(id)
        }

        unselectedIds.forEach { id ->
            adapter?.getUnselectedIds()?.add(id)
        }

        adapter?.updateAllSelected(isAllSelected)

        rv_select_students.apply {
            layoutManager = LinearLayoutManager(this@SelectHomeworkStudentActivity)
            adapter = this@SelectHomeworkStudentActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Adding 1 turns the index into a count, e.g. with 20 rows the last index 19
                    // gives 20, which equals itemCount and asks for the next page.
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1
                    val adapter = recyclerView.adapter
                    // Load the next page once the end of the list is reached
                    if (adapter != null && lastVisibleItem == adapter.itemCount
                            && !presenter.isLoading
                            && presenter.hasMorePages()) {
                        if (isApprove) {
                            presenter.loadStudentDetails(homeworkId, false, search_view.query?.toString())
                        } else {
                            // The current query is passed so later pages keep the same filter;
                            // approve mode does the same.
                            presenter.loadStudents(batchCode!!, false, search_view.query?.toString())
                        }
                    }
                }
            })
        }
    }

    private fun setupSearch() {
        // search_plate is the AppCompat SearchView's internal query area, painted white here.
        val queryEditor = search_view.findViewById<View>(R.id.search_plate)
        queryEditor.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }

        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            // Returning false keeps the SearchView's default close behaviour.
            false
        }

        search_view.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                // Submitting does nothing extra; loading is driven by text changes through the
                // debounced subject.
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                searchSubject?.onNext(s.trim())
                return true
            }
        })

        searchSubject = PublishSubject.create()
        // Debounce means fast typing of "ann" causes a single fresh load with "ann", sent 750 ms
        // after the last key. An error ends this subscription, so later typing no longer triggers
        // loads.
        searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (isApprove) {
                        presenter.loadStudentDetails(homeworkId, true, it)
                    } else {
                        presenter.loadStudents(batchCode!!, true, it)
                    }
                }, {
                    it.printStackTrace()
                })
    }

    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        // Inflated once; the two count views are kept in fields so onDoneClicked can refresh them
        // before each show.
        val dialogView = layoutInflater.inflate(R.layout.layout_assignment_status_bottom_sheet, null)
        val tvAssigned = dialogView.findViewById<TextView>(R.id.tv_assigned)
        tvSubmittedBy = dialogView.findViewById(R.id.tv_submittedBy)
        tvApproved = dialogView.findViewById(R.id.tv_approved)
        val sendSms = dialogView.findViewById<CheckBox>(R.id.cb_send_sms)
        val applyButton = dialogView.findViewById<Button>(R.id.btn_apply)
        // Fixed at setup from the intent count, unlike the submitted and approved counts, which
        // refresh on every Done.
        tvAssigned.text = totalStudentsCount.toString()
        bottomSheetDialog?.setContentView(dialogView)

        // Sends the selection copied in onDoneClicked, with the SMS checkbox encoded as 1 or 0;
        // success comes back through onBulkApproved.
        applyButton.setOnClickListener {
            bottomSheetDialog?.dismiss()
            presenter.approveStudents(homeworkId, selectedIds, unselectedIds,
                    isAllSelected, if (sendSms.isChecked) 1 else 0)
        }
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Select student(s)"
    }

    @SuppressLint("SetTextI18n")
    override fun onStudentsLoaded(isFresh: Boolean, list: ArrayList<StudentBaseModel>) {
        // The adapter is told whether a query is active on every load, fresh or paged.
        adapter?.setSearchActive(!search_view.query.isNullOrEmpty())

        // A fresh load replaces the rows and switches the empty view and buttons; later pages are
        // appended and leave those views as they are.
        if (isFresh) {
            if (list.size == 0) {
                ll_no_data.visibility = View.VISIBLE
                button_container.visibility = View.GONE
            } else {
                ll_no_data.visibility = View.GONE
                button_container.visibility = View.VISIBLE
            }

            adapter?.setStudents(list)
            adapter?.notifyLoaded()
        } else {
            adapter?.addStudents(list)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onStudentDetailsLoaded(isFresh: Boolean, model: AssignmentStudentDetailsModel?) {
        adapter?.setSearchActive(!search_view.query.isNullOrEmpty())

        // A null model changes nothing; a null student list still updates the total and header.
        model?.let {
            totalStudents = it.totalStudents
            tvStudentsCount.text = "Students (${totalStudents})"
            it.students?.let { list ->

                if (isFresh) {
                    if (list.size == 0) {
                        ll_no_data.visibility = View.VISIBLE
                        button_container.visibility = View.GONE
                    } else {
                        ll_no_data.visibility = View.GONE
                        button_container.visibility = View.VISIBLE
                    }

                    adapter?.setStudents(list)
                    adapter?.notifyLoaded()
                } else {
                    adapter?.addStudents(list)
                }
            }
        }
    }

    // In selection mode the adapter flips its own state and reports back through the select-all
    // listener; otherwise the flag is flipped here and pushed to the adapter.
    private fun toggleSelectAll() {
        if(adapter?.isSelectionMode()==true){
            adapter?.setAllSelected(!selectAllState)
        }
        else{
            isAllSelected = !selectAllState
            setSelectAllText(isAllSelected)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setSelectAllText(isSelected: Boolean) {
        // Labels follow selectAllState, which changes only through the adapter's listener, while
        // the adapter receives the isSelected argument.
        if (selectAllState) {
            toolbar.menu.findItem(R.id.option_1).title = "UNSELECT ALL"
            tvSelectUnselectAll.text = "UNSELECT ALL"
        } else {
            toolbar.menu.findItem(R.id.option_1).title = "SELECT ALL"
            tvSelectUnselectAll.text = "SELECT ALL"
        }
        adapter?.setAllSelected(isSelected)
    }

    // Called by the presenter after approval succeeds; the caller gets RESULT_OK with no extras.
    override fun onBulkApproved() {
        trackEvent("Students assignment bulk approve", homeworkId, getSelectedCount())
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun trackEvent(eventName: String, homeworkId: Int, count: Int) {
        // Analytics failures are logged and swallowed, so tracking can never stop onBulkApproved
        // from finishing the screen.
        try {
            val props = hashMapOf<String, Any>()
            props["ACTION"] = eventName
            props["batchId"] = count
            props["assignmentId"] = homeworkId
            AnalyticsTracker.track(props, this)
        } catch (e: java.lang.Exception) {
            ErrorLogger.logError(e)
        }
    }
}
