/*
 * Lists the sub-categories of one store category and creates a new sub-category under it,
 * reporting both to the view. A new sub-category is sent with the category as its parent. The
 * server's reply is handed back as a one-item list, the same shape the view gets for picked items.
 */
package co.valmera.app.ui.common.videostore.editcourse.subcategory

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface MultiItemSelectView : BaseView {
    fun onCategoriesFetched(data: java.util.ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun onItemsReceived(list: ArrayList<NameId>)

    fun onError2(errorMessage: String)
}

/** The sub-categories of a store category, and a new one created in it. */
class MultiItemSelectPresenter<V : MultiItemSelectView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchSubCategories(categoryId: Int) {
        // Only this request supplies its own error handler, which shows a fixed message through
        // onError2.
        call(dataManager.getStoreSubCategoriesOf(token, categoryId), "API_SUB_CATEGORIES", { view.onError2("Error loading sub categories") }) {
            view.onCategoriesFetched(it.data)
        }
    }

    fun addSubCategory(categoryId: Int, name: String) {
        val body = JsonObject()
        body.addProperty("parentId", categoryId)
        // Surrounding spaces are removed from the name before it is sent.
        body.addProperty("name", name.trim())
        call(dataManager.createStoreCategory(token, body), "API_ADD_SUB_CATEGORY") { view.onItemsReceived(arrayListOf(NameId(it.data.name, it.data.id))) }
    }
}
