/*
 * Every item, the last included, gets the same gap, so the list also ends with one; any
 * orientation other than 1 puts the gap on the right edge.
 */
package co.valmera.app.ui.common.widgets.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between a list's rows: below each row for a vertical list (orientation 1), after each for a horizontal one. */
class SpaceItemDecoration(private val space: Int, private val orientation: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == 1) outRect.bottom = space else outRect.right = space
    }
}
