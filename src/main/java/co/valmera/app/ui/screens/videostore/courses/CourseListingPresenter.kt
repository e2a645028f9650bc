/*
 * Turns the listing's query and filter maps into one course request, and loads the store's filters
 * and sub-categories. fetchFilters fills rangeKeys, so range filters are split into a from/to pair
 * only after it has replied. fetchCourses pairs each page with the user's purchases and advances
 * the paging state that hasMorePages and isLoading read.
 */
package co.valmera.app.ui.screens.videostore.courses

import android.net.Uri
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.filter.GenericFiltersModel
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.Analytics
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface CourseListingView : BaseView {
    fun showSubCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse)

    fun onCoursesLoaded(refreshPage: Boolean, response: CourseListModel)
}

/**
 * The store's courses of a tab, a query or filters, a page (PAGE_SIZE) at a time. A parameter's value "[a,b]"
 * matches any of a and b; a range filter's "[from,to]" keeps courses with the field between them. Students
 * and guests see published courses only, marked when bought.
 */
class CourseListingPresenter<V : CourseListingView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: co.valmera.app.utils.rx.SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * page counts the pages already received, so the next request asks for page + 1. loaded and
     * total come from replies, and loading stays up from the request until a reply or an error.
     */
    private var page = 0
    private var loaded = 0
    private var total = 0
    private var loading = false
    private var categoryIds: List<String> = emptyList()
    /**
     * Holds the parameter keys of filters whose type is range, in any case. It is refilled on each
     * filter reply, and fetchCourses sends these keys as a from/to pair.
     */
    private val rangeKeys = HashSet<String>()

    fun isStudentLoggedIn() = dataManager.loginMode == Analytics.LoginMode.MODE_LOGGED_IN.type && isStudent

    fun isTutorLoggedIn() = dataManager.loginMode == Analytics.LoginMode.MODE_LOGGED_IN.type && isTutor

    fun isFilterEnabled() = true

    fun isLoading() = loading

    fun hasMorePages() = loaded < total

    /** The categories the link names: the sub-categories shown are theirs. */
    fun setCategoryIds(ids: ArrayList<String>) {
        categoryIds = ids
    }

    fun fetchFilters(tabCategoryId: Int) {
        // -1 stands for no tab and is sent as null.
        val tab = tabCategoryId.takeIf { it != -1 }
        call(dataManager.getStoreFilters(token, tab), "API_STORE_FILTERS") { reply ->
            rangeKeys.clear()
            reply.data.filter { it.filterType().equals("range", true) }.forEach { rangeKeys.add(it.paramKey()) }
            view.onFiltersLoaded(GenericFiltersResponse(GenericFiltersModel(reply.data)))
        }
        // An empty id list is sent as null rather than as an empty list.
        call(dataManager.getStoreSubCategories(token, tab, categoryIds.takeIf { it.isNotEmpty() }), "API_STORE_SUB_CATEGORIES") { reply ->
            view.showSubCategories(ArrayList(reply.data.map { CategoryResponseModel.CategoryResponse(it.id, it.name) }))
        }
    }

    fun fetchCourses(refresh: Boolean, search: String?, queryParams: HashMap<String, String>, filterParams: HashMap<String, String>, sortBy: String?) {
        // A refresh restarts at the first page before the URL is built.
        if (refresh) page = 0
        // The two maps are merged, and a filter entry replaces a query entry of the same key. Each
        // value loses its outer brackets and splits on commas, with blanks dropped: "[3,7]" gives
        // 3 and 7, "5" gives 5, and "" gives nothing.
        val url = Uri.parse("courses").buildUpon()
        (queryParams + filterParams).forEach { (key, value) ->
            val values = value.removePrefix("[").removeSuffix("]").split(",").filter { it.isNotBlank() }
            when {
                // A tab of -1 adds no parameter.
                key == "tabCategoryId" && value == "-1" -> {}
                // A range key with exactly two values becomes key_gte and key_lte: "[100,500]"
                // gives 100 and 500. With any other count it falls through to the repeated form.
                key in rangeKeys && values.size == 2 -> url.appendQueryParameter("${key}_gte", values[0]).appendQueryParameter("${key}_lte", values[1])
                else -> values.forEach { url.appendQueryParameter(key, it) }
            }
        }
        if (!search.isNullOrBlank()) url.appendQueryParameter("_q", search)
        sortBy?.let { url.appendQueryParameter("_sort", it) }
        if (!isTutor) url.appendQueryParameter("isPublished", "1")
        // _page is 1-based: after a refresh, page is 0, so the request asks for _page=1 with
        // _limit=10.
        url.appendQueryParameter("_limit", PAGE_SIZE.toString()).appendQueryParameter("_page", (page + 1).toString())
        loading = true
        view.showLoading()
        // The zip waits for both calls, so a failed purchases call fails the whole page.
        call(dataManager.getStoreCourses(token, url.build().toString()).zipWith(dataManager.getCoursePurchases(token, null, dataManager.currentUserId)) { courses, bought ->
            val ids = bought.data.map { it.get("courseId").asInt }
            courses.data.forEach { if (it.id in ids) it.setPurchased(Analytics.YesNo.YES.value) }
            courses
        }.doOnError { loading = false }, "API_STORE_COURSES") { reply ->
            loading = false
            view.hideLoading()
            // The counters move only on success, so a failed page is asked for again with the same
            // number. loaded is reset on a refresh and summed otherwise, and total is the server's
            // count.
            page++
            loaded = if (refresh) reply.data.size else loaded + reply.data.size
            total = reply.count
            view.onCoursesLoaded(refresh, CourseListModel(CourseListModel.CourseList(reply.data, reply.count, null)))
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
