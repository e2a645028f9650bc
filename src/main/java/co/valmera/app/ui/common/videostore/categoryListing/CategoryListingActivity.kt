/*
 * Shows a searchable list of categories for the category id in the launch intent, and opens a
 * tapped category through its deeplink. onCreate backs out at once when the id is absent or -1.
 * Otherwise it sets up the toolbar, injects the presenter, hands it the id, creates an empty
 * adapter and wires the search box. The presenter fills the adapter through onCategoriesLoaded,
 * and onCountUpdate toggles the empty-state view. Typed text passes through a debounced subject
 * and becomes the adapter's filter on the main thread.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_category_listing.*
import app.analytics.AnalyticsHelper
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.videostore.categoryListing.CategoryAdapter
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingPresenter
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingView
import co.valmera.app.utils.DeeplinkRouter

class CategoryListingActivity : BaseActivity(), CategoryListingView, CategoryAdapter.Listener {

    @Inject
    lateinit var presenter: CategoryListingPresenter<CategoryListingView>
    private var categoryAdapter: CategoryAdapter? = null
    /**
     * Created in setupSearch. Every text change is emitted here, and only the last value before a
     * 750 ms pause reaches the filter.
     */
    private var searchSubject: PublishSubject<String>? = null

    companion object {
        /**
         * Carries the selected category id. An absent id or a stored null reads back as -1 in
         * onCreate, which closes the screen.
         */
        private const val PARAM_ONE = "PARAM_ONE"

        fun createIntent(
            context: Context,
            selectedCategoryId: Int?
        ): Intent {
            return Intent(context, CategoryListingActivity::class.java)
                .putExtra(PARAM_ONE, selectedCategoryId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_listing)
        if (!intent.hasExtra(PARAM_ONE) || intent.getIntExtra(
                PARAM_ONE,
                -1
            ) == -1
        ) {
            // With no usable id, the screen leaves before any presenter, adapter or search is set
            // up.
            onBackPressed()
        } else {
            setupToolbar()
            attachPresenters()
            setupRecyclerView()
            setupSearch()
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun attachPresenters() {
        // The ?. call skips injection when there is no component, and setupRecyclerView checks
        // isInitialized for that case.
        activityComponent?.inject(this)
        presenter.setView(this)
    }

    private fun setupSearch() {
        searchSubject = PublishSubject.create()

        et_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed, so spaces alone do not change the query; typing "  math " emits "math".
                searchSubject?.onNext((s.toString()).trim())
            }

        })
        // Filter the list only after typing has paused
        searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                if (it == "") {
                    categoryAdapter?.filter?.filter("")
                } else {
                    categoryAdapter?.filter?.filter(it)
                }
            }, { it.printStackTrace() })
    }

    override fun onCountUpdate(count: Int) {
        // A count of 0 shows ll_no_data and any other count hides it.
        if(count == 0){
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
        }
        else{
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "All Categories & Subcategories"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupRecyclerView() {
        // The presenter gets the id only if injection actually happened.
        if (this::presenter.isInitialized) {
            presenter.setCategoryId(intent.getIntExtra(PARAM_ONE, -1))
        }
        // Starts empty; onCategoriesLoaded fills it later through setCategories.
        categoryAdapter = CategoryAdapter(arrayListOf(), arrayListOf(), this)
        val rv = rv_categories
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = categoryAdapter
        val et = sv_category_listing.findViewById<EditText>(R.id.et_search)
        et.hint = "Search category here"
    }

    override fun onCategoryClicked(category: GetCategoryResponseModel.Category) {
        // The event records the id this screen was opened with, as a string, beside the tapped
        // category's name; id 12 gives tabCategoryId "12", and a null name becomes "null".
        val data = HashMap<String, Any>()
        data["ACTION"] = "Courses Category Clicked"
        data["tabCategoryId"] = "${intent.getIntExtra(PARAM_ONE, -1)}"
        data["categoryName"] = "${category.name}"
        AnalyticsHelper.track(this, data)
        // A category without a deeplink is still tracked, but tapping it opens nothing.
        category.deeplink?.let { DeeplinkRouter.DeeplinkNavigator.navigate(this, it) }
    }

    override fun onCategoriesLoaded(categories: GetCategoryResponseModel.CategoryList?) {
        // When categories or its categoryList is null, the adapter keeps its current contents.
        categories?.categoryList?.let { categoryAdapter?.setCategories(it) }
    }

}
