/*
 * Each helper builds an Rx Observable and sends no request until it is subscribed. saveCoupon
 * serializes the model, fetches the stored coupon when editing, turns both pickers' logs into id
 * lists through replaySelection, and then creates or updates the coupon. The course and student
 * variants differ only in how a search plus filters becomes a server query.
 */
package co.valmera.app.ui.tutor.coupons

import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Observable

// The coupon screens' shared server work (A22): a coupon by its code, and saving a coupon with the courses and
// students its pickers chose.

/** The stored coupon with that code (an error when there is none). */
fun BasePresenter<*>.couponByCode(code: String?): Observable<CouponListModel> =
    dataManager.getCouponsByCode(token, code).map { it.data.firstOrNull() ?: throw NoSuchElementException("No coupon $code") }

/**
 * Creates the coupon, or (edit) updates the stored one of its code. Specific courses or students are those its
 * pickers' action logs select (appliedFiltersCourses, appliedFiltersUsers), an edit's starting from the stored ones.
 */
fun BasePresenter<*>.saveCoupon(model: CouponCreateModel, isEdit: Boolean): Observable<CouponBaseModel> {
    // The whole model becomes the request body; courseIds and userIds are then overwritten with
    // the replayed lists, so whatever the model held for them is replaced.
    val body = Gson().toJsonTree(model).asJsonObject
    // A new coupon starts from a freshly built CouponListModel, so its id and id lists are that
    // class's defaults; an edit first fetches the stored coupon so the picks replay onto its
    // current ids.
    return (if (isEdit) couponByCode(model.code) else Observable.just(CouponListModel())).flatMap { stored ->
        val courses = if (model.applicableToAllCourses == true) Observable.just(emptyList()) else couponCourseIds(model.appliedFiltersCourses, stored.courseIds)
        val users = if (model.applicableToAllStudents == true) Observable.just(emptyList()) else couponUserIds(model.appliedFiltersUsers, stored.userIds)
        // Both id lists must arrive before the body is finished, and an error in either one fails
        // the whole save.
        courses.zipWith(users) { courseIds, userIds ->
            body.add("courseIds", Gson().toJsonTree(courseIds))
            body.add("userIds", Gson().toJsonTree(userIds))
            stored.id to body
        }
    }.flatMap { (id, coupon) ->
        if (isEdit) dataManager.updateCoupon(token, id ?: 0, coupon) else dataManager.createCoupon(token, coupon)
    }.map { CouponBaseModel(it.data) }
}

/** The courses a course picker's log selects from [chosen] (its search, price range and other filters decide "select all"). */
fun BasePresenter<*>.couponCourseIds(events: JsonArray?, chosen: List<Int>?): Observable<List<Int>> = replaySelection(events, chosen) { search, filters ->
    val url = StringBuilder("courses?_q=").append(java.net.URLEncoder.encode(search.orEmpty(), "UTF-8"))
    // Each filter value is a bracketed list string. Example:
    // {"priceRange":"[100,500]","language":"[en,hi]"} appends
    // &price_gte=100&price_lte=500&language=en&language=hi after the encoded search. No page
    // parameters are sent.
    for ((key, value) in filters.entrySet()) {
        val values = value.asString.trim('[', ']').split(",").filter { it.isNotBlank() }
        // A priceRange without exactly two values is dropped, and so is tabCategoryId.
        if (key == "priceRange" && values.size == 2) url.append("&price_gte=").append(values[0]).append("&price_lte=").append(values[1])
        else if (key != "tabCategoryId" && key != "priceRange") values.forEach { url.append('&').append(key).append('=').append(it) }
    }
    dataManager.getStoreCourses(token, url.toString()).map { reply -> reply.data.map { it.id } }
}

/** The students a student picker's log selects from [chosen] (its search, batches and courses decide "select all"). */
fun BasePresenter<*>.couponUserIds(events: JsonArray?, chosen: List<Int>?): Observable<List<Int>> = replaySelection(events, chosen) { search, filters ->
    fun ids(key: String) = filters.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }?.takeIf { it.isNotEmpty() }
    // A filter counts only when it is a non-empty JSON array, its values read as strings; an empty
    // search, like a missing one, is sent as null.
    dataManager.getCouponStudents(token, null, search?.takeIf { it.isNotEmpty() }, ids("batches"), ids("courses"), null, null)
        .map { reply -> reply.data.map { it.id } }
}

/**
 * Replays a picker's action log ({"event", "data"} in order) on the ids it opened with: SEARCH and FILTER set what the
 * list showed, SELECT_ALL and DESELECT_ALL take or drop every record [matching] it, CHECK and UNCHECK one id.
 */
private fun replaySelection(events: JsonArray?, from: List<Int>?, matching: (String?, JsonObject) -> Observable<List<Int>>): Observable<List<Int>> {
    // search and filters track what the list showed at each point of the log; each SELECT_ALL or
    // DESELECT_ALL uses their values at that moment.
    var search: String? = null
    var filters = JsonObject()
    // LinkedHashSet keeps ids in the order they first arrived and ignores duplicates; a null from
    // starts empty, and a null or empty log returns from unchanged.
    var chosen: Observable<LinkedHashSet<Int>> = Observable.just(LinkedHashSet(from.orEmpty()))
    events?.forEach { element ->
        val event = element.asJsonObject
        // Missing or JSON-null data becomes null, so a CHECK or UNCHECK without a numeric id does
        // nothing, and unknown events are skipped.
        val data = event.get("data")?.takeIf { !it.isJsonNull }?.asString
        when (event.get("event")?.asString) {
            "SEARCH" -> search = data
            "FILTER" -> filters = JsonParser.parseString(data ?: "{}").asJsonObject
            "SELECT_ALL", "DESELECT_ALL" -> {
                val all = matching(search, filters)
                val add = event.get("event").asString == "SELECT_ALL"
                // Chains the query after the steps before it, so the server calls run in log order
                // once the result is subscribed. Example: from [1,2], a SELECT_ALL matching [3,4],
                // then UNCHECK 2 gives [1,3,4].
                chosen = chosen.flatMap { set -> all.map { ids -> set.apply { if (add) addAll(ids) else removeAll(ids) } } }
            }
            "CHECK" -> data?.toIntOrNull()?.let { id -> chosen = chosen.map { it.apply { add(id) } } }
            "UNCHECK" -> data?.toIntOrNull()?.let { id -> chosen = chosen.map { it.apply { remove(id) } } }
        }
    }
    return chosen.map { it.toList() }
}
