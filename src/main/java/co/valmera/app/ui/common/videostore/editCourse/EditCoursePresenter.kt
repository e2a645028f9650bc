/*
 * Loads a store course for its edit form and saves the form back. loadCourse fetches the course
 * record and all store categories together and keeps the raw record in course. It turns the record
 * into the overview model the form reads, and hands the view only the top-level categories.
 * saveCourse renames the form's fields to the record's field names. It builds the resale
 * permissions from the permissions stored in course, so a save only sends permissions after a load
 * has finished.
 */
package co.valmera.app.ui.common.videostore.editCourse

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.store.course.overviewOf
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface EditCourseView : BaseView {
    fun onOverviewLoaded(overViewModel: GetOverviewModel.OverViewModel?)

    fun onCategoriesFetched(categories: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun onCourseUpdated()

    fun showErrorMessage(errorMessage: String)

    fun openSubCategorySelection(category: ArrayList<CategoryResponseModel.CategoryResponse>?)
}

/**
 * A store course as its edit form shows it (validity, prices, resale pricing and permissions, video limits,
 * categories with their sub-categories) and saved back: the form's fields stored under the course's own names.
 */
class EditCoursePresenter<V : EditCourseView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * -1 until loadCourse runs; saveCourse updates whichever course id was loaded last.
     */
    private var courseId = -1
    /**
     * The raw record from the last load. saveCourse reads its sharedPermissions array as the
     * template for the permissions it sends.
     */
    private var course = JsonObject()

    fun loadCourse(courseId: Int, refresh: Boolean) {
        this.courseId = courseId
        // Both requests are combined, so the view is updated only when both succeed, and it gets
        // both results in one callback.
        call(dataManager.getStoreCourseRecord(token, courseId).zipWith(dataManager.getAllStoreCategories(token)) { record, all ->
            Pair(record.data, all.data)
        }, "API_EDIT_COURSE") { (record, all) ->
            course = record
            // Only categories with no parent are offered as categories; sub-categories are reached
            // through a category.
            view.onCategoriesFetched(ArrayList(all.filter { it.parentId == null }))
            view.onOverviewLoaded(overviewOf(record, all))
        }
    }

    /**
     * A missing field or a JSON null gives the default; a record without expiryDateType gives 1,
     * and one without isShareable gives 0.
     */
    private fun int(json: JsonObject, field: String, default: Int = 0) = json.get(field)?.takeIf { !it.isJsonNull }?.asInt ?: default

    private fun overviewOf(record: JsonObject, all: List<CategoryResponseModel.CategoryResponse>): GetOverviewModel.OverViewModel {
        // The shared overview builder fills the common fields, and the fields below then overwrite
        // it from the raw record.
        val model = overviewOf(Gson().fromJson(record, CourseDetailModel::class.java), emptyList())
        model.overViewCourseModel.apply {
            metadata.price = record.get("price")?.asFloat ?: 0f
            metadata.discount = record.get("discount")?.asFloat ?: 0f
            metadata.isShareable = int(record, "isShareable")
            // Permissions count as editable whenever the record has the key at all, whatever its
            // value.
            metadata.canEditPermissions = if (record.has("sharedPermissions")) 1 else 0
            priceDetails.discount = metadata.discount
            priceDetails.coursePrice = metadata.price
            priceDetails.ifFeeHandledByTutor = int(record, "ifFeeHandledByTutor")
            priceDetails.handlingFactor = record.get("handlingFactor")?.takeIf { !it.isJsonNull }?.asFloat
            priceDetails.resalePricing = record.getAsJsonObject("resalePricing")?.let { Gson().fromJson(it, GetOverviewModel.ResalePricing::class.java) }
            duration = GetOverviewModel.Duration().also {
                it.isLifetime = int(record, "lifetime")
                it.isExpiryFixed = int(record, "isExpiryFixed")
                it.expiryDateValue = int(record, "expiryDateValue")
                it.expiryDateType = int(record, "expiryDateType", 1)
                it.fixedExpiryDate = record.get("fixedExpiryDate")?.takeIf { !it.isJsonNull }?.asString
            }
            taxDetails = GetOverviewModel.TaxDetails().also { it.ifInclude = int(record, "isTaxEnabled") }
            videoRestrictionModel = GetOverviewModel.VideoRestrictionModel().also {
                it.isWebVideoAllowed = int(record, "isWebVideoAllowed")
                it.isVideoRestricted = int(record, "isVideoRestricted")
                // Without a videoRestrictions object the two limits keep the model's own values;
                // inside it, a missing maxCount or maxDuration gives -1.
                record.getAsJsonObject("videoRestrictions")?.let { limits ->
                    it.videoMaxCount = int(limits, "maxCount", -1)
                    it.videoMaxDuration = limits.get("maxDuration")?.asLong ?: -1
                }
            }
            // categoryMap maps a category id (as a string) to the ids of its sub-categories. Names
            // are looked up among all categories, and an id not found there gets a null name;
            // {"4":[9,11]} becomes category 4 with sub-categories 9 and 11.
            categories = ArrayList(record.getAsJsonObject("categoryMap")?.entrySet()?.map { (id, subIds) ->
                CategoryResponseModel.CategoryResponse(id.toInt(), all.firstOrNull { it.id == id.toInt() }?.name).apply {
                    subCat = ArrayList(subIds.asJsonArray.map { sub -> NameId(all.firstOrNull { it.id == sub.asInt }?.name, sub.asInt) })
                }
            } ?: emptyList())
        }
        return model
    }

    /** Stores the form: its fields, with the validity, cover, resale pricing and permissions under the course's names. */
    fun saveCourse(data: JsonObject) {
        // The form's object is copied so the renames and removals below leave the caller's data
        // unchanged.
        val body = data.deepCopy()
        body.remove("courseId")
        body.add("thumbnail", data.get("imageUrl"))
        body.add("expiryDateValue", data.get("dateValue"))
        // expiryDateType is sent only when the form has a dateType, so the course keeps its stored
        // type otherwise.
        data.get("dateType")?.let { body.add("expiryDateType", it) }
        // The form must carry a sharedPermissions object holding minPrice, priceShare and a status
        // for each permission key. It is taken out of the body and split into resale pricing and
        // permissions.
        val shared = body.remove("sharedPermissions").asJsonObject
        val pricing = JsonObject()
        pricing.addProperty("minPrice", shared.get("minPrice").asString)
        pricing.addProperty("priceShare", shared.get("priceShare").asString)
        body.add("resalePricing", pricing)
        // Each permission of the loaded course is copied, and its status is replaced by the form's
        // value under the permission's key. Permissions the form has no value for keep their
        // status. Before any load there is no array, so no permissions are sent.
        course.getAsJsonArray("sharedPermissions")?.let { permissions ->
            val updated = JsonArray()
            permissions.forEach { p ->
                val permission = p.asJsonObject.deepCopy()
                shared.get(permission.get("key").asString)?.let { permission.add("status", it) }
                updated.add(permission)
            }
            body.add("sharedPermissions", updated)
        }
        // The categories are flattened into one list, each id followed by its sub-category ids;
        // {"4":[9,11],"7":[]} becomes [4,9,11,7].
        val categoryIds = JsonArray()
        data.getAsJsonObject("categoryMap").entrySet().forEach { (id, subs) ->
            categoryIds.add(id.toInt())
            subs.asJsonArray.forEach { categoryIds.add(it) }
        }
        body.add("categoryId", categoryIds)
        call(dataManager.updateStoreCourse(token, courseId, body), "API_SAVE_COURSE") { view.onCourseUpdated() }
    }
}
