/*
 * Lists the courses a coupon applies to, loads them page by page through an injected presenter,
 * and lets the user open the course editor when the screen was started as editable. onCreate reads
 * the coupon code and the editable flag from the intent, then asks the presenter for the first
 * page. The presenter answers through showCouponCourses. That first reply stores the eligible
 * count and the minimum cart value, which the Edit menu item and the empty-state button later
 * depend on. Further pages are requested from the scroll listener and appended to the adapter.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import co.valmera.app.ui.tutor.couponManagement.couponModels.CoursesModel
import co.valmera.gca.R
import co.valmera.app.ViewIds
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.coupon.selectedcourses.CouponCoursesAdapter
import co.valmera.app.ui.tutor.coupon.selectedcourses.CouponSelectedCoursesPresenter
import co.valmera.app.ui.tutor.coupon.selectedcourses.CouponSelectedCoursesView
import javax.inject.Inject
import kotlin.math.roundToInt

class CouponSelectedCourses : BaseActivity(), CouponSelectedCoursesView {

    @Inject
    lateinit var presenter: CouponSelectedCoursesPresenter<CouponSelectedCoursesView>
    private var adapter: CouponCoursesAdapter? = null
    /**
     * Set only from the first page's details and null until that reply arrives, so tapping Edit
     * before then shows a toast instead of opening the editor.
     */
    private var minimumCartValue: Float? = null
    var couponCode: String? = null
    /**
     * Null until the first reply. Both the menu check and showCouponCourses treat a null count as
     * non-empty, so only an explicit 0 hides Edit.
     */
    private var eligibleCount: Int? = null
    /**
     * Taken from the intent and false when the extra is missing; it gates both the Edit item and
     * the empty-state button.
     */
    private var isEditable: Boolean = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_selected)
        // Injection and setView must run before setupRecyclerView, because that method calls the
        // presenter at once.
        attachPresenter()
        setupToolbar()
        // Read before setupRecyclerView because the first load passes it to the presenter.
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        setupRecyclerView()
        // Does the same navigation as the Edit menu item. It sends the minimum cart value rounded
        // to a whole-number string, so 499.6 becomes "500", and needs the first reply to have set
        // that value.
        getCachedView(ViewIds.emptyState).findViewById<Button>(ViewIds.empty_button).setOnClickListener {
            minimumCartValue?.let {
                val intent = Intent(this, CouponCourseDetails::class.java)
                intent.putExtra("PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT")
                intent.putExtra("PARAM_MINIMUM_CART_VALUE", it.roundToInt().toString())
                intent.putExtra("PARAM_COUPON_COURSE_EDIT", true)
                intent.putExtra("PARAM_COUPON_CODE", couponCode)
                startActivity(intent)
            } ?: showToast("Something went wrong!!")
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        val item1 = menu.findItem(R.id.option_1)
        item1.title = "Edit"
        // Example: an editable screen with a count of 5, or a count that is still null, shows
        // Edit; a count of 0 hides it, matching the empty branch of showCouponCourses.
        item1.isVisible = isEditable && eligibleCount != 0
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                minimumCartValue?.let {
                    val intent = Intent(this, CouponCourseDetails::class.java)
                    intent.putExtra("PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT")
                    intent.putExtra("PARAM_MINIMUM_CART_VALUE", it.roundToInt().toString())
                    intent.putExtra("PARAM_COUPON_COURSE_EDIT", true)
                    intent.putExtra("PARAM_COUPON_CODE", couponCode)
                    startActivity(intent)
                } ?: showToast("Something went wrong!!")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A reply may come before onCreateOptionsMenu has run (findItem returns null): the menu then
     * takes the visibility from the count when it is made.
     */
    private fun hideEditOption(){
        val item1 = (getCachedView(ViewIds.toolbar) as Toolbar).menu.findItem(R.id.option_1)
        item1?.isVisible = false
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rvCourses)
        adapter = CouponCoursesAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // The first page is requested before the scroll listener is added; its reply reaches
        // showCouponCourses with firstLoad set to true.
        presenter.loadCourses(firstLoad = true, couponCode = couponCode)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)

                val layoutManager = rv.layoutManager as LinearLayoutManager

                // Turns the last visible index into a count. With 20 items and a last visible
                // position of 19 this gives 20, which equals itemCount, so the end of the list is
                // on screen.
                val pastVisibleItems = layoutManager.findLastVisibleItemPosition() + 1

                // Repeated scroll events at the end of the list request a page only when the
                // presenter reports it is not loading and has more courses.
                if (pastVisibleItems == rv.adapter?.itemCount && !presenter.isLoading() && presenter.hasMoreCourses()) {
                    presenter.loadCourses(firstLoad = false, couponCode = couponCode)
                }
            }
        })
    }

    override fun getActivityComponent(): ActivityComponent? = null

    private fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setupToolbar() {
        (getCachedView(ViewIds.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(getCachedView(ViewIds.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Eligible Courses"

    }

    private fun updateEditVisibility(){
        Log.d("SELECTION_COURSES","check: "+isEditable)
        val item1 = (getCachedView(ViewIds.toolbar) as Toolbar).menu.findItem(R.id.option_1)
        // Shows Edit whenever the screen is editable. The ?. skips the call if the menu is not
        // inflated yet, and onCreateOptionsMenu then decides.
        item1?.isVisible = isEditable
    }

    override fun showCouponCourses(firstLoad: Boolean, couponStudentBaseModel: CouponStudentBaseModel?) {
        val courses: ArrayList<CoursesModel>?

        if (firstLoad){
            // The count and the minimum cart value come only from the first page; later pages
            // leave them unchanged.
            eligibleCount = couponStudentBaseModel?.data?.getDetails()?.getEligibleCount()
            minimumCartValue = couponStudentBaseModel?.data?.getDetails()?.getMinimumCartValue()
            // A null count, meaning no details in the reply, is handled like a non-empty list;
            // only 0 shows the empty state.
            if (eligibleCount == null || eligibleCount != 0) {
                updateEditVisibility()
                (getCachedView(ViewIds.title_eligible) as TextView).text = "ELIGIBLE COURSES: (" + eligibleCount + ")"
                courses = couponStudentBaseModel?.data?.getDetails()?.getCourses()
                adapter?.setCourses(courses)
            } else {
                // The empty-state button, which opens the course editor, is made visible only on
                // editable screens.
                getCachedView(ViewIds.emptyState).visibility= View.VISIBLE
                hideEditOption()
                if (isEditable){
                    getCachedView(ViewIds.emptyState).findViewById<Button>(ViewIds.empty_button).visibility= View.VISIBLE
                }
            }
        } else {
            courses = couponStudentBaseModel?.data?.getDetails()?.getCourses()
            // Later pages are added after the existing items instead of replacing them.
            adapter?.appendCourses(courses)
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    // Looks a view up by id once and keeps it for later calls
    fun getCachedView(id: Int): View {
        // The map is created on first use.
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
