/*
 * A ViewModelProvider factory that always builds a PeerChallengeViewModel from the given
 * dependencies, whatever class is asked for; the unchecked cast holds only when callers ask for
 * that class.
 */
package co.valmera.app.ui.student.peerchallenge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class PeerChallengeViewModelFactory(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PeerChallengeViewModel(dataManager, compositeDisposable, schedulerProvider) as T
}
