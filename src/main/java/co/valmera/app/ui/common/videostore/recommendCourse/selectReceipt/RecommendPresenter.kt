/*
 * Loads the recommendation filters and the students to recommend to, one page at a time. The
 * students' address is built from the search text and the picked filter values. The page reached
 * and the total count decide whether more pages remain. loading is set when a request starts; a
 * failure clears it, and after a success the host clears it through setLoading.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.net.Uri
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.filter.GenericFiltersModel
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The students a course can be recommended to, by pages, searched and filtered (a filter's value "[3,7]" matches
 * either id), and the filters offered ("recommend_filters").
 */
class RecommendPresenter<V : RecommendReceiptView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                       compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Guards against a second page request while one is running.
     */
    private var loading = false
    private var page = 0
    private var count = 0

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * With 45 students, after page 2 there are more (40 < 45), and after page 3 there are none (60
     * is not less than 45).
     */
    fun hasMoreItems() = page * PAGE_SIZE < count

    fun fetchGenericFilters() {
        compositeDisposable.add(dataManager.getRecommendFilters(dataManager.accessToken)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                if (isViewAttached) getView().onFilterDataLoaded(GenericFiltersResponse(GenericFiltersModel(it.data)))
            }, { failed(it) }))
    }

    /** The first page again on [clear], else the next one. The course's id does not narrow the students. */
    fun fetchRecommendUsers(clear: Boolean, courseId: Int, query: String, filters: HashMap<String, String>) {
        // Pages count from 1.
        val next = if (clear) 1 else page + 1
        val url = Uri.parse("students").buildUpon()
        // Each value in a bracketed list becomes its own parameter under the same key: "[3,7]"
        // gives key=3 and key=7, and "[]" gives none.
        filters.forEach { (key, value) ->
            value.removePrefix("[").removeSuffix("]").split(",").filter { it.isNotBlank() }.forEach { url.appendQueryParameter(key, it) }
        }
        // A blank search adds no search parameter.
        if (query.isNotBlank()) url.appendQueryParameter("_q", query)
        // Students come sorted by name, PAGE_SIZE per page.
        url.appendQueryParameter("_sort", "name").appendQueryParameter("_limit", PAGE_SIZE.toString()).appendQueryParameter("_page", next.toString())
        loading = true
        getView().showLoading()
        compositeDisposable.add(dataManager.getRecommendUsers(dataManager.accessToken, url.build().toString())
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                if (!isViewAttached) return@subscribe
                // The page and count advance only on success, so a failed page is asked for again
                // next time.
                page = next
                count = it.count
                getView().hideLoading()
                getView().onUsersLoaded(clear, RecommendUserResponseModel.RecommendUserResponse(it.data, it.count))
            }, { failed(it) }))
    }

    private fun failed(e: Throwable) {
        loading = false
        // loading is cleared even when the view is gone, so a later fetch is not blocked.
        if (!isViewAttached) return
        getView().hideLoading()
        getView().onRecipientsError(e.localizedMessage ?: e.toString())
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
