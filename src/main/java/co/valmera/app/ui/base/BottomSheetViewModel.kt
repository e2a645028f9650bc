package co.valmera.app.ui.base

import co.valmera.app.data.DataManager
import co.valmera.app.utils.rx.SchedulerProvider
import javax.inject.Inject

/** The bottom-sheet host's state: the session (whether someone is logged in, and as whom). */
class BottomSheetViewModel @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel(dataManager, schedulerProvider)
