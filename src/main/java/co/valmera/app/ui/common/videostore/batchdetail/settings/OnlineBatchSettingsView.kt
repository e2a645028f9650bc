/*
 * What the batch settings screen is told when its delete call finishes.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import co.valmera.app.ui.base.BaseView

interface OnlineBatchSettingsView : BaseView {
    /** A message to show, or null when the batch is gone and the screen closes. */
    fun showMessageOrFinish(message: String?)
}
