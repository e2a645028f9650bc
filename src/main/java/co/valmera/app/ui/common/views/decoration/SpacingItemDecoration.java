/*
 * Adds fixed pixel gaps between a RecyclerView's items by insetting every item except adapter
 * position 0 on its left and top edges, so gaps sit between neighbours and not before the first.
 */
package co.valmera.app.ui.common.views.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Space between a list's items: horizontal before every item but the first, vertical likewise. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpacingItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no offset, and neither does a view reporting no adapter position (-1).
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = horizontal;
            outRect.top = vertical;
        }
    }
}
