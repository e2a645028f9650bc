/*
 * Loads the store categories under one category id and hands them to the list screen, wrapped as a
 * CategoryList.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

interface CategoryListingView : BaseView {
    fun onCategoriesLoaded(categories: GetCategoryResponseModel.CategoryList?)
}

/** The store's categories of one home tab (the tab's category id). */
class CategoryListingPresenter<V : CategoryListingView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun setCategoryId(categoryId: Int) {
        // Loading starts as soon as the id is set. Failures go to handleApiError under
        // "API_STORE_CATEGORIES", and a detached view gets nothing.
        call(dataManager.getStoreCategories(token, categoryId), "API_STORE_CATEGORIES") {
            view.onCategoriesLoaded(GetCategoryResponseModel.CategoryList(it.data))
        }
    }
}
