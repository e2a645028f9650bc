/*
 * Deletes an online batch's store course and tells its settings view how it went, hiding the
 * loading indicator shown at the start either way.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Deletes an online batch: the store course whose id is its code. */
class OnlineBatchSettingsPresenter<V : OnlineBatchSettingsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                                    compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun deleteBatch(batchCode: String) {
        getView().showLoading()
        // A code that is not a number sends id -1. The call is made directly, not through the
        // shared helper, so errors skip handleApiError.
        compositeDisposable.add(dataManager.deleteStoreCourse(dataManager.accessToken, batchCode.toIntOrNull() ?: -1)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                getView().showMessageOrFinish(null)
            }, {
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                // A failure shows its localized message, or the throwable's text when there is
                // none.
                getView().showMessageOrFinish(it.localizedMessage ?: it.toString())
            }))
    }
}
