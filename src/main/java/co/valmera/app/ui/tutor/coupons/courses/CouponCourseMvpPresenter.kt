/*
 * Pages through store courses for the picker. Each onFiltersUpdated call gets the page number from
 * Paging, builds the query and reports the reply with the same shouldClear, so the view can
 * replace or append. Saving and editing go through the shared helpers in the coupons package,
 * which fetch the coupon by its code first.
 */
package co.valmera.app.ui.tutor.coupons.courses

import android.net.Uri
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Paging
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.filter.GenericFiltersModel
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.ui.tutor.coupons.couponCourseIds
import co.valmera.app.ui.tutor.coupons.saveCoupon
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The store's courses a coupon may apply to, by name, a page at a time, with the search and filters ("priceRange"
 * "[from,to]" keeps courses priced between them; other "[a,b]" match any of a and b); saving the coupon, or a stored
 * coupon's course list as the picks (the screen's action log) chose it.
 */
class CouponCourseMvpPresenter<V : CouponCourseView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Shared by isLoading, getCanLoadMore and onFiltersUpdated; a failed request is reported to it
     * through failed().
     */
    private val pages = Paging()

    fun isLoading() = pages.isLoading

    fun getCanLoadMore() = pages.hasMore()

    fun loadFilters(tabCategoryId: Int) {
        call(dataManager.getStoreFilters(token, tabCategoryId), "API_STORE_FILTERS") {
            view.onFiltersLoaded(GenericFiltersResponse(GenericFiltersModel(it.data)))
        }
    }

    fun onFiltersUpdated(shouldClear: Boolean, search: String?, queryParams: HashMap<String, String>, filterParams: HashMap<String?, String>, sortBy: String?) {
        // The number returned is sent as _page and handed back to done together with the reply.
        val next = pages.start(shouldClear)
        // Sorted by name unless a sort is given.
        val url = Uri.parse("courses").buildUpon().appendQueryParameter("_sort", sortBy ?: "name")
        (queryParams + filterParams).forEach { (key, value) ->
            val values = value.removePrefix("[").removeSuffix("]").split(",").filter { it.isNotBlank() }
            when {
                // Null keys and tabCategoryId never reach the query.
                key == null || key == "tabCategoryId" -> {}
                // Because of the plus on the two maps, a key present in both takes the
                // filterParams value. Example: priceRange "[100,500]" sends price_gte=100 and
                // price_lte=500, while a priceRange of any other size falls to the next branch and
                // each of its values is sent under the key priceRange.
                key == "priceRange" && values.size == 2 -> url.appendQueryParameter("price_gte", values[0]).appendQueryParameter("price_lte", values[1])
                else -> values.forEach { url.appendQueryParameter(key, it) }
            }
        }
        // A blank search is not sent at all.
        if (!search.isNullOrBlank()) url.appendQueryParameter("_q", search)
        url.appendQueryParameter("_limit", PAGE_SIZE.toString()).appendQueryParameter("_page", next.toString())
        // reply.count, the total of all matches, goes to Paging along with the number of courses
        // received on this page.
        call(dataManager.getStoreCourses(token, url.build().toString()), "API_COUPON_COURSES", { pages.failed() }) { reply ->
            pages.done(next, reply.data.size, reply.count)
            view.onCoursesLoaded(shouldClear, CourseListModel(CourseListModel.CourseList(reply.data, reply.count, null)))
        }
    }

    fun onSaveBtnClicked(model: CouponCreateModel?, isEditCoupon: Boolean) {
        // A null model answers null at once, without a request.
        if (model == null) return view.onCouponSaved(null)
        call(saveCoupon(model, isEditCoupon), "API_SAVE_COUPON") { view.onCouponSaved(it) }
    }

    /** The stored coupon's courses, ticked when an edit opens the picker. */
    fun loadCouponCourses(couponCode: String?, onLoaded: (List<Int>) -> Unit) {
        // A coupon with no course ids yields an empty list.
        call(couponByCode(couponCode), "API_COUPON") { onLoaded(it.courseIds.orEmpty()) }
    }

    /** The stored coupon's courses become those the picks chose from them. */
    fun onSubmitCourseEdit(events: JsonArray, couponCode: String) {
        // Looks up the coupon, replays the log onto its stored course ids, then sends only
        // courseIds and applicableToAllCourses set to false, leaving the coupon's other fields out
        // of the request.
        call(couponByCode(couponCode).flatMap { coupon ->
            couponCourseIds(events, coupon.courseIds).flatMap { ids ->
                val body = JsonObject()
                body.add("courseIds", Gson().toJsonTree(ids))
                body.addProperty("applicableToAllCourses", false)
                dataManager.updateCoupon(token, coupon.id ?: 0, body)
            }
        }, "API_COUPON_COURSES_EDIT") {
            view.onCourseCouponUpdated(CouponBaseModel(it.data))
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
