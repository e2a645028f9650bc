package co.valmera.app.ui.tutor.coupon.studentdetails

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.Observable
import javax.inject.Inject

/** The students a coupon applies to (its userIds), by name, a page at a time, and how many there are. */
class CouponStudentDetailsPresenter<V : CouponStudentDetailsView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: q.c.a0.a
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var page = 0
    private var loaded = 0
    private var total = 0
    private var loading = false

    fun isLoading() = loading

    fun hasMoreStudents() = loaded < total

    fun loadStudents(firstLoad: Boolean, couponCode: String?) {
        if (firstLoad) page = 0
        loading = true
        call(couponByCode(couponCode).flatMap { coupon ->
            val ids = coupon.userIds.orEmpty()
            val model = CouponStudentBaseModel()
            model.data.details.count = ids.size
            if (ids.isEmpty()) Observable.just(model)
            else dataManager.getCouponStudents(token, ids, null, null, null, PAGE_SIZE, page + 1).map { model.apply { data.details.students = it.data } }
        }, "API_COUPON_STUDENTS", { loading = false }) { model ->
            loading = false
            page++
            total = model.data.details.count ?: 0
            loaded = if (firstLoad) model.data.details.students?.size ?: 0 else loaded + (model.data.details.students?.size ?: 0)
            view.showStudents(firstLoad, model)
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
