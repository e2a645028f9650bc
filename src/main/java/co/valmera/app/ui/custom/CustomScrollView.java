/*
 * A ScrollView that checks after every scroll change whether its first child's bottom edge is
 * within the visible area and, if so, calls the listener.
 */
package co.valmera.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view that tells when its content has been scrolled to the end. */
public class CustomScrollView extends ScrollView {
    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener onBottomReachedListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        this.onBottomReachedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The end counts as reached when the child's bottom is at most height plus scroll, e.g.
        // bottom 1500, height 800 and scrollY 700 fire; no flag is kept, so each scroll change
        // ending there fires again.
        if (onBottomReachedListener != null && getChildCount() > 0
                && getChildAt(0).getBottom() <= getHeight() + getScrollY()) {
            onBottomReachedListener.onBottomReached();
        }
    }
}
