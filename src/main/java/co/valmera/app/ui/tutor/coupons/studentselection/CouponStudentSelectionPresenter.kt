/*
 * Loads a private coupon's students a page at a time, along with the filters they can be narrowed
 * by, and saves the coupon or its students. The filters are fetched once and shared. Each page of
 * students is zipped with them, so that a student's batch and course ids can be shown as option
 * names. The `pages` object tracks the page being loaded, whether more pages remain and whether a
 * load is running, and `fetchStudents` moves it on. Editing a coupon's students first reads the
 * stored coupon by its code and then sends the update.
 */
package co.valmera.app.ui.tutor.coupons.studentselection

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Paging
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.filter.GenericFilter
import co.valmera.app.ui.common.videostore.filter.GenericFiltersModel
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.ui.tutor.coupons.couponUserIds
import co.valmera.app.ui.tutor.coupons.saveCoupon
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The private coupon's students: the institute's students a page at a time (search; filters by batch and course,
 * "[id,...]" under batchId and courseId), the filters, and saving the coupon or (edit) its students.
 */
class CouponStudentSelectionPresenter<V : CouponStudentSelectionView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private val pages = Paging()
    /**
     * Holds the shared, cached request for the filters, or null until one is made or after one
     * fails.
     */
    @Volatile private var loadedFilters: Observable<ArrayList<GenericFilter>>? = null
    /** The filters, asked for once; a failed request is asked for again by the next call. */
    private val filters: Observable<ArrayList<GenericFilter>>
        get() = loadedFilters ?: dataManager.getCouponStudentFilters(token).map { it.data }
            .doOnError { loadedFilters = null }.cache().also { loadedFilters = it }

    fun isLoading() = pages.isLoading

    fun hasMoreStudents() = pages.hasMore()

    fun fetchFilters() {
        // The loaded list is wrapped in the response models the view takes.
        call(filters, "API_COUPON_STUDENT_FILTERS") { view.onFiltersLoaded(GenericFiltersResponse(GenericFiltersModel(it))) }
    }

    fun fetchStudents(isRefresh: Boolean, search: String?, selected: HashMap<String, String>) {
        val next = pages.start(isRefresh)
        // A picked value such as "[4,9]" gives "4" and "9". A value of "[]" gives an empty list,
        // and a missing key gives null.
        fun ids(key: String) = selected[key]?.trim('[', ']')?.split(",")?.filter { it.isNotBlank() }
        // An empty search goes out as null. The page goes out as the value `pages.start` returned.
        val students = dataManager.getCouponStudents(token, null, search?.takeIf { it.isNotEmpty() }, ids("batchId"), ids("courseId"), PAGE_SIZE, next)
        // Each page waits for the filters. After the first success, they come from the cache.
        call(students.zipWith(filters) { reply, all ->
            fun names(key: String, of: List<Int>?) = all.filter { it.paramKey() == key }.flatMap { it.options() }
                .filter { of.orEmpty().contains(it.id) }.mapTo(ArrayList()) { it.name }
            // A student's names come from the options of filters with that field that the
            // student's ids contain, in the options' order. For example, course ids [2] with
            // options 2 "Maths" and 3 "Art" give ["Maths"].
            reply.count to reply.data.mapTo(ArrayList()) { CouponSelectionModel.Student(it, names("courseId", it.courseIds), names("batchId", it.batchIds)) }
        }, "API_COUPON_STUDENTS", { pages.failed() }) { (count, rows) ->
            pages.done(next, rows.size, count)
            // The view gets the total count and this page's rows.
            view.onStudentsLoaded(isRefresh, CouponSelectionModel(CouponSelectionModel.Data(count, rows)))
        }
    }

    fun submitCoupon(model: CouponCreateModel?, isEdit: Boolean) {
        // A null model reaches the view as a null result, with no request sent.
        if (model == null) return view.onCouponSubmitted(null)
        call(saveCoupon(model, isEdit), "API_SAVE_COUPON") { view.onCouponSubmitted(it) }
    }

    /** The stored coupon's students, ticked when an edit opens the picker. */
    fun loadCouponStudents(code: String?, onLoaded: (List<Int>) -> Unit) {
        // A coupon with no user ids gives an empty list.
        call(couponByCode(code), "API_COUPON") { onLoaded(it.userIds.orEmpty()) }
    }

    /** The coupon of that code applies to the students the picker's log selects from its stored ones. */
    fun updateCouponStudents(events: JsonArray, code: String) {
        // The stored coupon is read first, so that its id and stored user ids are known for the
        // update.
        call(couponByCode(code).flatMap { coupon -> couponUserIds(events, coupon.userIds).flatMap { userIds ->
            val body = JsonObject()
            body.add("userIds", Gson().toJsonTree(userIds))
            body.add("appliedFiltersUsers", events)
            // A coupon without an id is updated under id 0.
            dataManager.updateCoupon(token, coupon.id ?: 0, body)
        } }.map { CouponBaseModel(it.data) }, "API_COUPON_STUDENTS_UPDATE") { view.onCouponStudentsUpdated(it) }
    }

    companion object {
        /**
         * The number of students asked for per page.
         */
        const val PAGE_SIZE = 20
    }
}
