package co.valmera.app.ui.tutor.couponManagement.couponHelp

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The coupon help screen's presenter: the help is static, the screen asks nothing of it. */
class CouponHelpPresenter<V : CouponHelpView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable)
