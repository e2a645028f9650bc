/*
 * Loads a store filter's options one page at a time and passes each page to the view, with a flag
 * for whether it replaces the list. The presenter remembers the page reached and the last search
 * text to decide whether the next call continues or starts again. isRefreshing and isLastPage let
 * the host decide whether to ask for more.
 */
package co.valmera.app.ui.common.videostore.filters.mvp

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface FilterView : BaseView {
    fun showProgress()

    fun hideProgress()

    fun updateList(isRefresh: Boolean, list: ArrayList<NameId>)
}

/**
 * The options of one store filter (its id: type), PAGE_SIZE at a time, whose names contain the search text.
 * A refresh, or a text other than the last one, starts again from the first page.
 */
class FilterPresenter<V : FilterView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    var isRefreshing = false
        private set
    var isLastPage = false
        private set
    private var page = 0
    private var lastName: String? = null

    fun onRefresh(isRefresh: Boolean, name: String?, type: Int) {
        // Before any page has loaded, every call starts fresh. Going from page 2 of "ab" to "abc"
        // also restarts at page 0; a null text counts the same as an empty one.
        val fresh = isRefresh || page == 0 || name.orEmpty() != lastName.orEmpty()
        if (fresh) page = 0
        lastName = name
        isRefreshing = true
        view.showProgress()
        // Pages are requested counting from 1, and a blank search is sent as no search.
        call(dataManager.getStoreFilterOptions(token, type, name?.takeIf { it.isNotBlank() }, PAGE_SIZE, page + 1), "API_FILTER_OPTIONS") { reply ->
            isRefreshing = false
            view.hideProgress()
            // The page advances only when a reply arrives, so a failed page is asked for again.
            page++
            isLastPage = page * PAGE_SIZE >= reply.count
            view.updateList(fresh, reply.data)
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
