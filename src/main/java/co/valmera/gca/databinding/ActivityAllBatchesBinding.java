/*
 * Inflates activity_all_batches and looks up its toolbar, swipe-refresh layout and included batch
 * layout once, keeping them in public final fields. A missing view fails at construction rather
 * than on first use.
 */
package co.valmera.gca.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/activity_all_batches.xml (no generator in this build): one field per view the code uses.
 */
public final class ActivityAllBatchesBinding {
    private final View rootView;
    public final Toolbar toolbarAllBatches;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final LayoutBatchBinding layoutBatch;

    private ActivityAllBatchesBinding(View root) {
        rootView = root;
        toolbarAllBatches = find(root, R.id.toolbar_all_batches);
        swipeRefreshLayout = find(root, R.id.swipe_refresh_layout);
        // The included layout's root is found by its include id, and LayoutBatchBinding then looks
        // up its children inside it.
        layoutBatch = LayoutBatchBinding.bind(find(root, R.id.layout_batch));
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityAllBatchesBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater cannot build layout params for the root, so the root's
        // layout_ attributes are dropped until a caller attaches it.
        return new ActivityAllBatchesBinding(inflater.inflate(R.layout.activity_all_batches, null, false));
    }

    /**
     * Shared by the other bindings here. The exception names the id's resource entry name, e.g.
     * swipe_refresh_layout. Because the cast is unchecked, a view of the wrong class fails with
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceEntryName(id));
        return (T) view;
    }
}
