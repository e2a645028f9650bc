/*
 * Binds the views inside an already inflated layout_batch tree: the search container and field,
 * sort row, batch count, batch list and empty-state block. There is no inflate:
 * ActivityAllBatchesBinding calls bind with the included layout's root, and every lookup uses that
 * class's shared find.
 */
package co.valmera.gca.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/layout_batch.xml (no generator in this build): one field per view the code uses.
 */
public final class LayoutBatchBinding {
    private final View rootView;
    public final LinearLayout layoutSearchContainer;
    public final SearchView searchView;
    public final TextView tvSearch;
    public final ImageView ivSearch;
    public final LinearLayout llSortType;
    public final TextView tvSortBy;
    public final TextView tvBatchCount;
    public final RecyclerView rvBatches;
    public final LinearLayout llNoBatches;
    public final TextView tvNoBatchText;
    public final TextView tvNoBatchTextSubTitle;

    /**
     * Lookups are scoped to root, so these ids are found only inside the included layout; the
     * first missing one throws NullPointerException with its entry name.
     */
    private LayoutBatchBinding(View root) {
        rootView = root;
        layoutSearchContainer = ActivityAllBatchesBinding.find(root, R.id.layout_search_container);
        searchView = ActivityAllBatchesBinding.find(root, R.id.search_view);
        tvSearch = ActivityAllBatchesBinding.find(root, R.id.tv_search);
        ivSearch = ActivityAllBatchesBinding.find(root, R.id.iv_search);
        llSortType = ActivityAllBatchesBinding.find(root, R.id.ll_sort_type);
        tvSortBy = ActivityAllBatchesBinding.find(root, R.id.tv_sort_by);
        tvBatchCount = ActivityAllBatchesBinding.find(root, R.id.tv_batch_count);
        rvBatches = ActivityAllBatchesBinding.find(root, R.id.rv_batches);
        llNoBatches = ActivityAllBatchesBinding.find(root, R.id.ll_no_batches);
        tvNoBatchText = ActivityAllBatchesBinding.find(root, R.id.tv_no_batch_text);
        tvNoBatchTextSubTitle = ActivityAllBatchesBinding.find(root, R.id.tv_no_batch_text_sub_title);
    }

    /**
     * Returns the included view passed to bind, not the activity's root.
     */
    public View getRoot() {
        return rootView;
    }

    /**
     * Pass the included view itself; passing a larger tree would let find match the same ids
     * outside it.
     */
    public static LayoutBatchBinding bind(View root) {
        return new LayoutBatchBinding(root);
    }
}
