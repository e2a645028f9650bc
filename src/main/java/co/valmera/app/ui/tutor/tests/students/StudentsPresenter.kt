/*
 * Loads a batch's students a page at a time. It looks the batch up by its code, then fetches one
 * page of its students on the io scheduler, and delivers the page on the ui scheduler. The page
 * counter, the loading flag and hasMore persist between calls. A scrolling list checks isLoading
 * and hasMoreStudents before asking for the next page with clear false.
 */
package co.valmera.app.ui.tutor.tests.students

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The students of a batch (by its code), by name, in pages of [PAGE_SIZE], optionally searched; the batch's total. */
class StudentsPresenter<V : StudentsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                              compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    private var loading = false
    private var hasMore = true
    private var page = 0

    fun isLoading(): Boolean = loading

    fun hasMoreStudents(): Boolean = hasMore

    fun loadStudents(batchCode: String?, clear: Boolean, query: String?) {
        val token = dataManager.accessToken
        // With clear the load restarts at page 1; otherwise it takes the page after the last one
        // that loaded. A failed load leaves page as it was, so a retry asks for the same page
        // again.
        val next = if (clear) 1 else page + 1
        // Set before the request so a second load isn't started; both branches reset it.
        loading = true
        // A null batch code is sent as empty and an empty query as null. A failure in either
        // request reaches the error branch.
        compositeDisposable.add(dataManager.getBatchByCode(token, batchCode ?: "")
            .flatMap { found -> dataManager.getBatchStudentsPage(token, found.data[0].batchId, if (query.isNullOrEmpty()) null else query, PAGE_SIZE, next) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ list ->
                loading = false
                page = next
                // More remain while the students received so far are fewer than the server's
                // count. Page 2 with 20 students and a count of 45 gives 20 + 20 = 40 < 45, true.
                // Page 3 with 5 gives 45, false.
                hasMore = (next - 1) * PAGE_SIZE + list.data.size < list.count
                // The paging state above is updated even after the view has gone.
                if (!isViewAttached) return@subscribe
                // A search's count covers only its matches, so the total is set only for an
                // unfiltered list.
                if (query.isNullOrEmpty()) view.setTotalStudents(list.count)
                view.showStudents(clear, list.data)
            }, { e ->
                loading = false
                // An error that isn't a RetrofitException reaches handleApiError as null.
                if (isViewAttached) handleApiError(e as? RetrofitException, null, "API_BATCH_STUDENTS")
            }))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
