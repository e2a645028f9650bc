/*
 * Connects an UnpaidFragment to the views of its inflated layout and later releases them,
 * following the Butter Knife pattern. The constructor looks up each view under source by resource
 * id and stores it in a fragment field. It also sends clicks on the filter and search views to the
 * fragment's handlers, and keeps those two views in its own fields. After construction, unbind may
 * run only once: it nulls every view field on the fragment and detaches both listeners, and a
 * second call throws.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UnpaidFragment_ViewBinding implements Unbinder {
    /**
     * Filter view is kept here so unbind can remove the click listener set on it; it is null after
     * unbind.
     */
    public View filterView;
    /**
     * Bound fragment; unbind sets it to null, which is how a repeated unbind is detected.
     */
    public UnpaidFragment target;
    /**
     * Search-layout view is kept for the same reason as filterView, so its listener can be removed
     * in unbind.
     */
    public View target2;

    public UnpaidFragment_ViewBinding(final UnpaidFragment fragment, View source) {
        this.target = fragment;
        // Each required lookup throws if the id is absent from source, and the message names the
        // quoted field; the typed variant also fails if the view is not of the given class.
        fragment.tv_total_label = Utils.findRequiredViewAsType(source, R.id.tv_total_label, "field 'tv_total_label'", TextView.class);
        fragment.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        // The view is fetched once as a plain View so the same instance can be cast into the field
        // and also given a listener; the description names both uses, so a missing id reports both
        // together.
        View view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
        fragment.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        this.filterView = view;
        // The anonymous listener captures the final fragment parameter, so this view holds a
        // reference to the fragment until unbind clears the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onFilterClicked();
            }
        });
        fragment.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
        fragment.recyclerUnpaid = Utils.findRequiredViewAsType(source, R.id.rv_unpaid_upcoming, "field 'recyclerUnpaid'", RecyclerView.class);
        fragment.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
        fragment.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        // Bound the same way as the filter view: one lookup serves both the layout_search field
        // and the onSearchClicked handler.
        View view2 = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        fragment.layout_search = Utils.castView(view2, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        this.target2 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onSearchClicked();
            }
        });
        fragment.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        fragment.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        // searchLayout and llHeader are bound as plain View, so no class check happens for them.
        fragment.searchLayout = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
        fragment.llHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'llHeader'");
    }

    @Override
    public void unbind() {
        UnpaidFragment fragment = this.target;
        if (fragment == null) {
            // Reached when unbind is called a second time, because the first call nulls target
            // below.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are nulled so that any later call fails the check above.
        this.target = null;
        fragment.tv_total_label = null;
        fragment.tv_total_amount = null;
        fragment.tv_filter = null;
        fragment.tv_no_transactions = null;
        fragment.recyclerUnpaid = null;
        fragment.nestedScrollView = null;
        fragment.swipe_refresh_layout = null;
        fragment.layout_search = null;
        fragment.search_view = null;
        fragment.tv_search = null;
        fragment.searchLayout = null;
        fragment.llHeader = null;
        // Removing the listeners drops the views' references to the fragment held through the
        // anonymous click handlers.
        this.filterView.setOnClickListener(null);
        this.filterView = null;
        this.target2.setOnClickListener(null);
        this.target2 = null;
    }
}
