/*
 * Connects an UpcomingFragment to the views of its inflated layout and later releases them in the
 * Butter Knife manner. The constructor finds each required view under source by id and assigns it
 * to the matching fragment field. It also routes clicks on the filter view and the search layout
 * to onFilterClicked and onSearchClicked, and keeps both views here. unbind is valid only once
 * after construction: it clears the fragment's view fields and both listeners, and a second call
 * throws.
 */
package co.valmera.app.ui.tutor.feemanagement.upcoming;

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

public class UpcomingFragment_ViewBinding implements Unbinder {
    /**
     * Holds the filter view so unbind can detach its click listener.
     */
    public View filterView;
    /**
     * Fragment receiving the views; set to null by unbind to mark the binding as spent.
     */
    public UpcomingFragment target;
    /**
     * Holds the search-layout view, like filterView, so its listener can be detached.
     */
    public View target2;

    public UpcomingFragment_ViewBinding(final UpcomingFragment fragment, View source) {
        this.target = fragment;
        // A missing id makes the lookup throw with the quoted field name, and a view of the wrong
        // class makes the typed lookup throw as well.
        fragment.tv_total_label = Utils.findRequiredViewAsType(source, R.id.tv_total_label, "field 'tv_total_label'", TextView.class);
        fragment.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        // A single lookup serves both the tv_filter field and the click handler, which is why the
        // description string mentions the field and the method.
        View view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
        fragment.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        this.filterView = view;
        // Butter Knife's debouncing listener drops rapid repeat clicks. The anonymous class also
        // keeps a reference to the fragment until the listener is removed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onFilterClicked();
            }
        });
        fragment.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
        // recyclerUpcoming is bound from the view with id rv_unpaid_upcoming.
        fragment.recyclerUpcoming = Utils.findRequiredViewAsType(source, R.id.rv_unpaid_upcoming, "field 'recyclerUpcoming'", RecyclerView.class);
        fragment.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
        fragment.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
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
        // These two are stored as plain View with no class check.
        fragment.searchLayout = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
        fragment.llHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'llHeader'");
    }

    @Override
    public void unbind() {
        UpcomingFragment fragment = this.target;
        if (fragment == null) {
            // Thrown on a second unbind, since target is already null by then.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled first so the binding cannot be unbound again even if a later step fails.
        this.target = null;
        fragment.tv_total_label = null;
        fragment.tv_total_amount = null;
        fragment.tv_filter = null;
        fragment.tv_no_transactions = null;
        fragment.recyclerUpcoming = null;
        fragment.nestedScrollView = null;
        fragment.swipe_refresh_layout = null;
        fragment.layout_search = null;
        fragment.search_view = null;
        fragment.tv_search = null;
        fragment.searchLayout = null;
        fragment.llHeader = null;
        // Detaching both listeners ends the views' hold on the fragment through the captured
        // handlers.
        this.filterView.setOnClickListener(null);
        this.filterView = null;
        this.target2.setOnClickListener(null);
        this.target2 = null;
    }
}
