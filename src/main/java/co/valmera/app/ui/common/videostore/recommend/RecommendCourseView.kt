/*
 * Tells the recommend screen that a recommendation was sent, or why it failed.
 */
package co.valmera.app.ui.common.videostore.recommend

import co.valmera.app.ui.base.BaseView

interface RecommendCourseView : BaseView {
    fun onRecommendSuccess()

    fun onError3(errorMessage: String)
}
