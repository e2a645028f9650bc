/*
 * Fetches a batch's timings for a TimingsView, showing the loading indicator until the reply
 * arrives and then passing back either the sorted list or the API error.
 */
package co.valmera.app.ui.tutor.batchTimings

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** A batch's class timings, Sunday first, then by start time. */
class BatchTimingPresenter<V : BatchTimingPresenter.TimingsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                                     compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    interface TimingsView : BaseView {
        fun showTimings(timings: ArrayList<Timing>)
    }

    fun fetchTimings(batchId: Int) {
        getView().showLoading()
        compositeDisposable.add(dataManager.getBatchTimings(dataManager.accessToken, batchId)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ timings ->
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                // Sorts by day first, then by start time within a day, using each field's natural
                // ordering; two timings on the same day appear in start order.
                getView().showTimings(ArrayList(timings.data.sortedWith(compareBy({ it.day }, { it.start }))))
            }, {
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                // Errors other than RetrofitException reach handleApiError as null.
                handleApiError(it as? RetrofitException, null, "API_BATCH_TIMINGS")
            }))
    }
}
