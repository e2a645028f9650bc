/*
 * Callbacks for a screen that picks recipients: the filter options once loaded, each page of
 * recipients to show or append, and the message of a failed load.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.videostore.filter.GenericFiltersResponse

interface RecommendReceiptView : BaseView {
    fun onFilterDataLoaded(genericFiltersModel: GenericFiltersResponse)

    /** A page of recipients: [clearList] when it replaces the list. */
    fun onUsersLoaded(clearList: Boolean, response: RecommendUserResponseModel.RecommendUserResponse?)

    fun onRecipientsError(errorMessage: String)
}
