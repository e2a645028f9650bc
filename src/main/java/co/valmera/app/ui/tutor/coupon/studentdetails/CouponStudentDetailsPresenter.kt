/*
 * Looks the coupon up by its code, then fetches one page of its students by their ids. The view
 * gets that page along with the count of all the ids. The count comes from the coupon's own
 * userIds, not from the server. Paging keeps which page comes next, for isLoading and
 * hasMoreStudents.
 */
package co.valmera.app.ui.tutor.coupon.studentdetails

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Paging
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The students a coupon applies to (its userIds), by name, a page at a time, and how many there are. */
class CouponStudentDetailsPresenter<V : CouponStudentDetailsView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private val pages = Paging()

    fun isLoading() = pages.isLoading

    fun hasMoreStudents() = pages.hasMore()

    fun loadStudents(firstLoad: Boolean, couponCode: String?) {
        val next = pages.start(firstLoad)
        call(couponByCode(couponCode).flatMap { coupon ->
            val ids = coupon.userIds.orEmpty()
            val model = CouponStudentBaseModel()
            model.data.details.count = ids.size
            // With no userIds no request is made: the model goes out with count 0 and no students.
            if (ids.isEmpty()) Observable.just(model)
            else dataManager.getCouponStudents(token, ids, null, null, null, PAGE_SIZE, next).map { model.apply { data.details.students = it.data } }
        }, "API_COUPON_STUDENTS", { pages.failed() }) { model ->
            pages.done(next, model.data.details.students?.size ?: 0, model.data.details.count ?: 0)
            view.showStudents(firstLoad, model)
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
