/*
 * Lets a tutor choose which students of a batch get a test, and hands the choice back to the
 * launching screen as an activity result. onCreate reads the batch code and any earlier selection
 * from the intent. setupViews then wires the presenter, toolbar, debounced search and a paging
 * list, and the presenter answers through showStudents and setTotalStudents. Selection is held two
 * ways: an explicit set of chosen ids when the whole-batch flag is off, and a set of excluded ids
 * when it is on, so the count comes from the reported total rather than from loaded rows.
 * submitSelection copies the adapter's sets back and packs them, with the flag and total, into the
 * result intent.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.extensions.isNo
import co.valmera.app.ui.common.extensions.isYes
import co.valmera.app.ui.common.helpers.toYesNo
import co.valmera.app.ui.tutor.tests.students.StudentListAdapter
import co.valmera.app.ui.tutor.tests.students.StudentsPresenter
import co.valmera.app.ui.tutor.tests.students.StudentsView
import co.valmera.app.utils.constants.YesNo

import kotlinx.android.synthetic.main.activity_assign_test_to_students.*

import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import timber.log.Timber

class AssignTestToStudentsActivity : BaseActivity(), StudentsView {

    companion object

    /**
     * Whole-batch flag stored as a YesNo int and read through isYes/isNo; it is replaced from the
     * intent or by toggleSelectAll.
     */
    private var selectAllMode: Int = 1
    /**
     * Mirrors the select-all state the adapter last reported; toggleSelectAll flips from this
     * value.
     */
    private var selectAllChecked = false


    /**
     * Carries typed search text into the debounced stream built in setupSearch.
     */
    private var queryPublisher: PublishSubject<String>? = null
    /**
     * Released in onDestroy so a pending debounced query cannot call fetchStudents after the
     * screen is gone.
     */
    private var searchDisposable: io.reactivex.disposables.Disposable? = null
    private lateinit var studentListAdapter: StudentListAdapter

    /**
     * Stays 0 until the presenter calls setTotalStudents; getSelectedCount relies on it in
     * whole-batch mode.
     */
    private var totalStudents: Int = 0

    private var batchCode: String? = null

    @Inject
    lateinit var presenter: StudentsPresenter<StudentsView>

    /**
     * These seed the adapter at startup and are overwritten from the adapter on submit;
     * getSelectedCount and getFirstSelectedStudentName read them.
     */
    private var selectedIds = mutableSetOf<Int>()
    private var unselectedIds = mutableSetOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_test_to_students)

        // A batch code is required; without one an error is shown and the activity finishes
        // without calling setResult.
        if (intent != null && intent.getStringExtra("PARAM_BATCH_CODE") != null) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            if (intent.hasExtra("PARAM_SELECTED_IDS")) {
                intent.getIntegerArrayListExtra("PARAM_SELECTED_IDS")
                        ?.let {
                            selectedIds.addAll(it)
                        }
            }
            if (intent.hasExtra("PARAM_UNSELECTED_IDS")) {
                intent.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS")
                        ?.let {
                            unselectedIds.addAll(it)
                        }
            }
            // Read only when present, otherwise the field's initial value is kept.
            if (intent.hasExtra("PARAM_IS_ALL_SELECTED")) {
                selectAllMode = intent.getIntExtra("PARAM_IS_ALL_SELECTED", YesNo.YES.value)
            }
            // Runs after the sets and flag are filled, because setupViews copies them into the
            // adapter.
            setupViews()
        } else {
            showError("Error in fetching students of this batch !!")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (searchDisposable?.isDisposed == false) {
            searchDisposable?.dispose()
        }
    }

    /**
     * Returns true without inflating anything; the only item handled below is the home arrow.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            return when (item.itemId) {
                android.R.id.home -> {
                    // Up navigation closes the screen without setting a result.
                    finish()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
        return false
    }

    override fun getActivityComponent(): ActivityComponent? = null

    private fun updateSelectAllLabel(checked: Boolean) {
        // The label names the next action: when everything is checked it offers unselect-all,
        // otherwise select-all.
        tv_selectAll_students.text =
                when (checked) {
                    true -> getString(R.string.unselect_all).toUpperCase(Locale.getDefault())
                    false -> getString(R.string.select_all).toUpperCase(Locale.getDefault())
                }
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)

        supportActionBar!!.title = "Select student(s)"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    private fun setupViews() {
        initPresenter()
        setupToolbar()
        setupSearch()
        // The adapter reports select-all changes through this listener, keeping selectAllChecked
        // and the label in step.
        studentListAdapter = StudentListAdapter(ArrayList(), object : StudentListAdapter.SelectAllListener {
            override fun onSelectAllChanged(`val`: Boolean) {
                selectAllChecked = `val`
                updateSelectAllLabel(`val`)
            }
        })
        // The earlier selection is copied in before the adapter is attached, so rows render with
        // their previous state.
        selectedIds.forEach { studentListAdapter.getSelectedIds().add(it) }
        unselectedIds.forEach { studentListAdapter.getUnselectedIds().add(it) }
        studentListAdapter.setAllSelected(isYes(selectAllMode))

        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = studentListAdapter

        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Adding 1 turns the last visible index into a count; with 20 rows, index 19
                // visible gives 20, which equals itemCount and triggers the next page.
                val pastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1

                // Load the next page once the last item becomes visible
                recyclerView.adapter?.let {
                    if (pastVisibleItem == it.itemCount) {
                        // Skips the request while a page is already loading or once the presenter
                        // reports no more students.
                        if (!presenter.isLoading() && presenter.hasMoreStudents()) {
                            val query = search_view.query
                            // Passing the current search text keeps paging within the same
                            // filtered list, and clear = false appends instead of replacing.
                            fetchStudents(query?.toString(), false)
                        }
                    }
                }
            }
        })

        b_done.setOnClickListener { submitSelection() }
        tv_selectAll_students.setOnClickListener { toggleSelectAll() }
        // First page: no query, and clear = true so the list starts empty.
        fetchStudents(null, true)

    }

    // Outside search mode the whole-batch flag is toggled; while searching only the adapter's selection changes
    private fun toggleSelectAll() {
        if (!studentListAdapter.isSearchMode()) {
            // The flag takes the opposite of the current check state, e.g. unchecked becomes the
            // whole-batch flag set and the adapter selects every row.
            selectAllMode = toYesNo(selectAllChecked.not())
            studentListAdapter.selectAll(isYes(selectAllMode))
        } else {
            studentListAdapter.selectAll(selectAllChecked.not())
        }
    }

    private fun fetchStudents(query: String?, clear: Boolean) {
        presenter.loadStudents(batchCode, clear, query)
    }

    private fun submitSelection() {
        // With the whole-batch flag off, an empty explicit selection is refused before anything is
        // copied.
        if(isNo(selectAllMode)){
            if (studentListAdapter.getSelectedIds().isEmpty()) {
                showMessage("Please select student(s) first!")
                return
            }
        }

        val intent = Intent()

        // The adapter holds the live selection, so both sets are refreshed from it before the
        // count, first name and result are computed.
        selectedIds.clear()
        studentListAdapter.getSelectedIds().forEach { selectedIds.add(it) }

        unselectedIds.clear()
        studentListAdapter.getUnselectedIds().forEach { unselectedIds.add(it) }

        val firstStudent = getFirstSelectedStudentName()

        Timber.d("Sending data\n Selected Ids: $selectedIds \nUnSelectedIds: $unselectedIds\nfirstStudent: $firstStudent\nallSelected: $selectAllMode\ntotalStudent: $totalStudents")

        // A zero count also covers whole-batch mode where every student was excluded or no total
        // was reported.
        if (getSelectedCount() > 0) {
            intent.putIntegerArrayListExtra("PARAM_SELECTED_IDS", ArrayList(selectedIds))
            intent.putIntegerArrayListExtra("PARAM_UNSELECTED_IDS", ArrayList(unselectedIds))
            intent.putExtra("FIRST_SELECTED_STUDENT", firstStudent)
            intent.putExtra("PARAM_IS_ALL_SELECTED", selectAllMode)
            intent.putExtra("PARAM_STUDENT_COUNT", totalStudents)

            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showMessage("Please select student(s) first!")
        }
    }

    // In all-selected mode the first student that was not unselected, otherwise the first selected one
    private fun getFirstSelectedStudentName(): String? {
        val isAllList = isYes(selectAllMode)
        return when (isAllList) {
            true -> studentListAdapter.getStudents().firstOrNull { unselectedIds.contains(it.studentId).not() }?.name
            else -> studentListAdapter.getStudents().firstOrNull { selectedIds.contains(it.studentId) }?.name
        }
    }


    override fun setTotalStudents(count: Int) {
        totalStudents = count
    }

    /**
     * Whole-batch mode counts total minus exclusions, e.g. 30 students with 4 unselected gives 26;
     * otherwise it is the size of the explicit set.
     */
    private fun getSelectedCount(): Int {
        val isAllList = isYes(selectAllMode)
        return when (isAllList) {
            true -> {
                if (unselectedIds.size > 0) totalStudents - unselectedIds.size else totalStudents
            }
            else -> {
                if (selectedIds.size == totalStudents) totalStudents else selectedIds.size
            }
        }
    }

    private fun setupSearch() {
        val mTimer = Timer()
        val mHandler = Handler()
        val searchSrc = search_view.findViewById<View>(R.id.search_plate)
        searchSrc.setBackgroundColor(resources.getColor(R.color.white))
        // The hint text is hidden while the search field is open and restored when it closes;
        // returning false lets the close proceed normally.
        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            false
        }

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false from submit leaves the default handling; every text change pushes
            // the trimmed text instead.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                queryPublisher?.onNext(newText.trim())
                return true
            }
        })
        // The publisher is created after the listener is set, and the listener's null-safe call
        // drops text entered before this point.
        queryPublisher = PublishSubject.create()

        // Only a pause of 750 ms in typing emits a query, and each emitted query reloads the list
        // from scratch on the main thread.
        searchDisposable = queryPublisher?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        {
                            fetchStudents(query = it, clear = true)
                        }, { }
                )
    }


    private fun initPresenter() {
        // Binds views, injects the presenter and gives it this view; this must precede any
        // fetchStudents call.
        setUnBinder(ButterKnife.bind(this))
        activityComponent.inject(this)
        presenter.setView(this)
    }


    override fun showStudents(clear: Boolean, studentList: List<StudentBaseModel>) {
        // Search mode is derived from the query on every delivery, which decides which branch
        // toggleSelectAll takes.
        studentListAdapter.setSearchMode(!TextUtils.isEmpty(search_view.query))
        when (clear) {
            // A cleared load replaces the list and resets it, while a later page is appended.
            true -> studentListAdapter.setStudents(studentList).also { studentListAdapter.notifyListReset() }
            false -> studentListAdapter.addStudents(studentList)
        }
    }

}
