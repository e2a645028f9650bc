/*
 * Fetches the EMI scheme list on each loadSchemes call and publishes it through the schemes
 * LiveData on the UI scheduler.
 */
package co.valmera.app.ui.tutor.fees.ezcredit.schemes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/** EzCred's EMI schemes, as the server lists them (the lender's terms; nothing is applied for here). */
class EzCreditSchemesViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {
    val schemes = MutableLiveData<List<EzCreditScheme>>()

    fun loadSchemes() {
        compositeDisposable.add(dataManager.getEzCreditSchemes(dataManager.getAccessToken())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ schemes.value = it.data }, { schemes.value = emptyList() }))
    }
}
