/*
 * Pages through the tutor's batches and counts the loaded rows against the server's total, so the
 * list knows whether to ask for more. A fetching flag marks a request in flight. Each page is
 * mapped to BatchNew rows and handed to the view. A refresh restarts at offset zero and shows
 * loading.
 */
package co.valmera.app.ui.tutor.home.batcheslist

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The tutor's batches, [PAGE_SIZE] at a time: the archived ones for the live (archived) listing, all of them
 * otherwise; searched by text, sorted by recency ("createdAt", newest first) or by name ("batchName").
 */
class BatchesPresenter<V : BatchesView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * loaded is the offset of the next page, and total is the count from the last reply; they
     * start at 0 and 0, so no more pages are reported before the first fetch.
     */
    private var loaded = 0
    private var total = 0
    private var fetching = false

    fun isFetchingBatches(): Boolean = fetching

    fun hasMoreBatches(): Boolean = loaded < total

    fun fetchBatches(isRefresh: Boolean, query: String, sortKey: String, batchType: Int) {
        if (isRefresh) loaded = 0
        fetching = true
        if (isRefresh) getView()?.showLoading()
        // The live listing type asks the server for archived batches by sending 1; every other
        // type sends null.
        val archived = batchType == AllBatchesActivity.TYPE_LIVE_BATCH_LISTING
        // Any other sort key sends no sort at all, and only "createdAt" also sends the order
        // "desc".
        val sort = when (sortKey) {
            "createdAt" -> "createdAt"
            "batchName" -> "name"
            else -> null
        }
        compositeDisposable.add(dataManager.getBatchesPage(dataManager.accessToken, dataManager.tutorId, if (archived) 1 else null,
            query.ifEmpty { null }, sort, if (sort == "createdAt") "desc" else null, loaded, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ page ->
                fetching = false
                // For example, with a total of 45 and a PAGE_SIZE of 20, pages of 20, 20 and 5
                // bring loaded to 45, and hasMoreBatches then turns false.
                loaded += page.data.size
                total = page.count
                val batches = ArrayList(page.data.map { BatchesListingModel.BatchNew(it.batchCode, it.name, it.courseName) })
                if (isViewAttached) {
                    getView().hideLoading()
                    // The total goes in the second slot for the ordinary listing and in the third
                    // slot for the archived one; the other slot is null.
                    getView().showBatches(BatchesListingModel.TotalBatchesNew(batches, if (archived) null else total, if (archived) total else null), isRefresh)
                }
            }, { e ->
                fetching = false
                if (isViewAttached) {
                    getView().hideLoading()
                    handleApiError(e as? RetrofitException, null, "API_BATCHES")
                }
            }))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
