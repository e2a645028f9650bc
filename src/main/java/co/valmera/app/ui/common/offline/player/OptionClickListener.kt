/*
 * A click listener that maps a popup option's view back to its option by an id offset.
 */
package co.valmera.app.ui.common.offline.player

import android.view.View
import android.widget.PopupWindow

/**
 * Clicks on a popup menu's options, whose views have the ids baseId + index: applies the option at that
 * index and closes the popup.
 */
class OptionClickListener<T>(
    private val optionAt: (Int) -> T?,
    private val apply: (T?) -> Unit,
    private val baseId: Int,
    private val popup: PopupWindow?
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Example: baseId 100 and view id 102 give index 2. A null option is still passed to
        // apply.
        apply(optionAt(view.id - baseId))
        popup?.dismiss()
    }
}
