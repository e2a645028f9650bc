/*
 * Loads the signed-in student's stats for one test of a store course and shows the first record;
 * the loading state covers the whole request.
 */
package co.valmera.app.ui.screens.store.teststats

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The student's result in a test of a store course (its "store_test_stats" record for the course, content and batch test). */
class Presenter<V : StoreTestStatsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchTestStats(courseId: Int, batchTestId: String?, contentId: Int) {
        view.showLoading()
        // batchTestId may be null and is passed through as given, together with the stored student
        // id.
        compositeDisposable.add(dataManager.getStoreTestStats(dataManager.accessToken, courseId, batchTestId, contentId, dataManager.studentId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                // An empty result goes to onRetry rather than the error path; if several records
                // come back, only the first is shown.
                if (response.data.isEmpty()) view.onRetry() else view.showTestStats(response.data[0])
            }, { e ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                // An error that is not a RetrofitException is passed as null.
                handleApiError(e as? RetrofitException, null, "API_STORE_TEST_STATS")
            }))
    }
}
