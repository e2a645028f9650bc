/*
 * Lists the students a coupon applies to, loads them page by page through an injected presenter,
 * and opens the student selection screen for editing when the screen was started as editable.
 * onCreate reads the coupon code and the editable flag from the intent and requests the first
 * page. showStudents receives every page. The first page sets the student count, which decides
 * between the list and the empty state and whether Edit is shown. Later pages come from the scroll
 * listener and are appended.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.UsersModel
import co.valmera.gca.R
import javax.inject.Inject
import co.valmera.app.ViewIds
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.coupon.studentdetails.CouponStudentDetailsPresenter
import co.valmera.app.ui.tutor.coupon.studentdetails.CouponStudentDetailsView
import co.valmera.app.ui.tutor.coupon.studentdetails.CouponStudentsAdapter

class CouponStudentDetails : BaseActivity(), CouponStudentDetailsView{

    @Inject
    lateinit var presenter : CouponStudentDetailsPresenter<CouponStudentDetailsView>
    private var adapter: CouponStudentsAdapter? = null
    var couponCode: String? = null
    /**
     * Null until the first reply. Only an explicit 0 hides Edit and shows the empty state; a null
     * count is treated as non-empty.
     */
    private var studentCount: Int? = null
    private var isEditable: Boolean = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_studentlist)
        // Must run before setupRecyclerView, which calls the presenter straight away.
        attachPresenter()
        setupToolbar()
        // Read before the first load so that it can be passed to the presenter.
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        setupRecyclerView()
        // Opens the same selection screen as the Edit menu item, with the edit flag and the coupon
        // code, and needs nothing from the reply.
        getCachedView(ViewIds.emptyStateStudent).findViewById<Button>(ViewIds.empty_button).setOnClickListener {
            val intent = Intent(this, CouponStudentSelection::class.java)
            intent.putExtra("PARAM_COUPON_COURSE_EDIT", true)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(intent)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        val item1 = menu.findItem(R.id.option_1)
        item1.title = "Edit"
        // Example: an editable screen with a count of 8, or a count that is still null, shows
        // Edit; a count of 0 hides it, matching the empty branch of showStudents.
        item1.isVisible = isEditable && studentCount != 0
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                val intent = Intent(this, CouponStudentSelection::class.java)
                intent.putExtra("PARAM_COUPON_COURSE_EDIT", true)
                intent.putExtra("PARAM_COUPON_CODE", couponCode)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A reply may come before the options menu is inflated (findItem gives null): the menu then
     * takes the visibility from the count when it is made.
     */
    private fun hideEditOption(){
        val item1 = (getCachedView(ViewIds.toolbar) as Toolbar).menu.findItem(R.id.option_1)
        item1?.isVisible = false
    }


    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = CouponStudentsAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // The first page is requested before the scroll listener is added; its reply reaches
        // showStudents with firstLoad set to true.
        presenter.loadStudents(firstLoad = true, couponCode = couponCode)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)

                val layoutManager = rv.layoutManager as LinearLayoutManager

                // With 20 items and a last visible position of 19 this gives 20, which equals
                // itemCount, so the last item is on screen.
                val pastVisibleItems = layoutManager.findLastVisibleItemPosition() + 1

                // A further page is requested only when the presenter reports it is not loading
                // and has more students, so repeated scroll events at the end do not each trigger
                // a load.
                if (pastVisibleItems == rv.adapter?.itemCount && !presenter.isLoading() && presenter.hasMoreStudents()) {
                    presenter.loadStudents(firstLoad = false, couponCode = couponCode)
                }
            }
        })
    }

    override fun getActivityComponent(): ActivityComponent = activityComponent

    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.setView(this)
    }

    private fun setupToolbar() {
        (getCachedView(ViewIds.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(getCachedView(ViewIds.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Eligible Students"

    }

    private fun updateEditVisibility(){
        val item1 = (getCachedView(ViewIds.toolbar) as Toolbar).menu.findItem(R.id.option_1)
        // Shows Edit whenever the screen is editable. If the menu is not inflated yet, the ?.
        // skips the call and onCreateOptionsMenu decides later.
        item1?.isVisible = isEditable
    }

    override fun showStudents(firstLoad: Boolean, couponStudentBaseModel: CouponStudentBaseModel?) {
        val students: ArrayList<UsersModel>?
        if (firstLoad){
            // The count is taken only from the first page; appended pages do not change it.
            studentCount = couponStudentBaseModel?.data?.getDetails()?.getCount()
            if (studentCount == null || studentCount != 0) {
                updateEditVisibility()
                // A non-empty first page hides the empty state.
                getCachedView(ViewIds.emptyStateStudent).visibility= View.GONE
                (getCachedView(ViewIds.selectedCount) as TextView).text = "STUDENT LIST ("+studentCount+")"
                students = couponStudentBaseModel?.data?.getDetails()?.getStudents()
                adapter?.setStudents(students)
            } else {
                getCachedView(ViewIds.emptyStateStudent).visibility= View.VISIBLE
                hideEditOption()
                if (isEditable){
                    // The button that opens the selection screen from the empty state appears only
                    // on editable screens.
                    getCachedView(ViewIds.emptyStateStudent).findViewById<Button>(ViewIds.empty_button).visibility= View.VISIBLE
                }
            }
        } else {
            students = couponStudentBaseModel?.data?.getDetails()?.getStudents()
            // Later pages are added after the students already shown.
            adapter?.appendStudents(students)
        }
    }


    private var viewCache: HashMap<Int, View>? = null

    // Looks a view up by id once and keeps it for later calls
    fun getCachedView(id: Int): View {
        // The map is created the first time a view is requested.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        return viewCache?.get(id) ?: run {
            val view = findViewById<View>(id)
            viewCache?.put(id, view)
            view
        }
    }
}
