package co.valmera.app.ui.tutor.coupon.selectedcourses

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The courses a coupon applies to, a page at a time: its courseIds, or (all courses) every course priced at least
 * its minimum order value.
 */
class CouponSelectedCoursesPresenter<V : CouponSelectedCoursesView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: q.c.a0.a
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var page = 0
    private var loaded = 0
    private var total = 0
    private var loading = false

    fun isLoading() = loading

    fun hasMoreCourses() = loaded < total

    fun loadCourses(firstLoad: Boolean, couponCode: String?) {
        if (firstLoad) page = 0
        loading = true
        call(couponByCode(couponCode).flatMap { coupon -> coursesOf(coupon).map { coupon to it } }, "API_COUPON_COURSES", { loading = false }) { (coupon, reply) ->
            loading = false
            page++
            total = reply.count
            loaded = if (firstLoad) reply.data.size else loaded + reply.data.size
            val model = CouponStudentBaseModel()
            model.data.details.eligibleCount = reply.count
            model.data.details.minimumCartValue = coupon.minimumCartValueAllowed ?: 1f
            model.data.details.courses = reply.data
            view.showCouponCourses(firstLoad, model)
        }
    }

    private fun coursesOf(coupon: CouponListModel) =
        if (coupon.applicableToAllCourses == true)
            dataManager.getCouponCourses(token, null, (coupon.minimumCartValueAllowed ?: 1f).toInt(), PAGE_SIZE, page + 1)
        else if (coupon.courseIds.isNullOrEmpty()) Observable.just(co.valmera.app.data.model.base.ListResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CoursesModel>())
        else dataManager.getCouponCourses(token, coupon.courseIds, null, PAGE_SIZE, page + 1)

    companion object {
        const val PAGE_SIZE = 20
    }
}
