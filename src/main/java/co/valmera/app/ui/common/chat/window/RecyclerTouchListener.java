/*
 * Turns touches on a RecyclerView into row taps and long presses. A GestureDetector is fed every
 * touch the list offers for interception: a single tap is reported from onInterceptTouchEvent and
 * a long press from the detector's own callback, each with the row under the finger and its
 * adapter position. Touches are never claimed, so scrolling and the rows' own clicks go on.
 */
package co.valmera.app.ui.common.chat.window;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Tells taps and long presses on a list's rows, with the row's position. */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ItemClickCallback callback;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap-up event, which is when
                // onInterceptTouchEvent reports a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) callback.onLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The position can be RecyclerView.NO_POSITION for a row that is no longer in the adapter.
        if (child != null && gestureDetector.onTouchEvent(e)) callback.onClick(child, recyclerView.getChildAdapterPosition(child));
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
