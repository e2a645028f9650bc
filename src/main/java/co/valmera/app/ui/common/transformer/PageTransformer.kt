/*
 * Sets each page's opacity from its offset: 1 at the centre, 0.5 at ±0.5, and 0 at ±1 or beyond.
 */
package co.valmera.app.ui.common.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Fades the intro pages in and out as they slide. */
class PageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1f - abs(position).coerceAtMost(1f)
    }
}
