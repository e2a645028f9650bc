/*
 * Loads, a page at a time, the courses a coupon applies to. It looks up the coupon by its code,
 * asks for that page of courses, and hands the view the page together with the server's total and
 * the coupon's minimum order value. A Paging object keeps which page comes next, and isLoading and
 * hasMoreCourses expose that state to the view.
 */
package co.valmera.app.ui.tutor.coupon.selectedcourses

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Paging
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The courses a coupon applies to, a page at a time: its courseIds, or (all courses) every course priced at least
 * its minimum order value.
 */
class CouponSelectedCoursesPresenter<V : CouponSelectedCoursesView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private val pages = Paging()

    fun isLoading() = pages.isLoading

    fun hasMoreCourses() = pages.hasMore()

    fun loadCourses(firstLoad: Boolean, couponCode: String?) {
        // start gives the page to request. done later receives that page back, with the rows that
        // came and the server's total.
        val next = pages.start(firstLoad)
        call(couponByCode(couponCode).flatMap { coupon -> coursesOf(coupon, next).map { coupon to it } }, "API_COUPON_COURSES", { pages.failed() }) { (coupon, reply) ->
            pages.done(next, reply.data.size, reply.count)
            val model = CouponStudentBaseModel()
            model.data.details.eligibleCount = reply.count
            model.data.details.minimumCartValue = coupon.minimumCartValueAllowed ?: 1f
            model.data.details.courses = reply.data
            view.showCouponCourses(firstLoad, model)
        }
    }

    private fun coursesOf(coupon: CouponListModel, page: Int) =
        if (coupon.applicableToAllCourses == true)
            /**
             * All-courses coupons are requested by price instead of by ids: a minimum of 249.75 is
             * sent as 249, and a missing minimum as 1.
             */
            dataManager.getCouponCourses(token, null, (coupon.minimumCartValueAllowed ?: 1f).toInt(), PAGE_SIZE, page)
        else if (coupon.courseIds.isNullOrEmpty()) Observable.just(co.valmera.app.data.model.base.ListResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CoursesModel>())
        else dataManager.getCouponCourses(token, coupon.courseIds, null, PAGE_SIZE, page)

    companion object {
        const val PAGE_SIZE = 20
    }
}
