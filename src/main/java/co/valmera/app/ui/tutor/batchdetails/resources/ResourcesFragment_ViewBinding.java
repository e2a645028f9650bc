/*
 * Connects ResourcesFragment's views to its fields when the layout is inflated and disconnects
 * them in unbind. Only one click is bound, the search label's, and the binding keeps that view in
 * searchLabel so unbind can remove the listener. Every lookup is required, so a missing id or a
 * wrong view class throws before the constructor returns.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import co.valmera.gca.R;

/** Binds ResourcesFragment's views (the fragment's @BindView fields) and its search label's click; written as ButterKnife writes them. */
public class ResourcesFragment_ViewBinding implements Unbinder {
    private ResourcesFragment target;
    /**
     * The tv_search view, kept only so unbind can remove its click listener.
     */
    private View searchLabel;

    public ResourcesFragment_ViewBinding(final ResourcesFragment target, View source) {
        this.target = target;
        target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
        target.rv_folders_list = Utils.findRequiredViewAsType(source, R.id.rv_folders_list, "field 'rv_folders_list'", RecyclerView.class);
        target.button_add_resource = Utils.findRequiredViewAsType(source, R.id.button_add_resource, "field 'button_add_resource'", Button.class);
        target.common_search_view = Utils.findRequiredViewAsType(source, R.id.common_search_view, "field 'common_search_view'", LinearLayout.class);
        // Untyped lookup: ll_no_resources is stored as a plain View, so no class check applies.
        target.ll_no_resources = Utils.findRequiredView(source, R.id.ll_no_resources, "field 'll_no_resources'");
        target.ll_recycler_parent = Utils.findRequiredViewAsType(source, R.id.ll_recycler_parent, "field 'll_recycler_parent'", LinearLayout.class);
        target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        // One lookup serves both the field and the click. The message names both, so a missing id
        // reports each use.
        View view = Utils.findRequiredView(source, R.id.tv_search, "field 'tv_search' and method 'onSearchClicked'");
        // castView checks that the view already found is a TextView and throws, naming the field,
        // if it is not.
        target.tv_search = Utils.castView(view, R.id.tv_search, "field 'tv_search'", TextView.class);
        searchLabel = view;
        // Debounced, so a quick second tap on the label is dropped. The listener captures target
        // until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClicked();
            }
        });
        // Setting the click before the remaining lookups changes nothing except which missing id
        // is reported first.
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.ll_sort_type = Utils.findRequiredViewAsType(source, R.id.ll_sort_type, "field 'll_sort_type'", LinearLayout.class);
        target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
        target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
        target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        // Like ll_no_resources, layout_section is kept as a plain View.
        target.layout_section = Utils.findRequiredView(source, R.id.layout_section, "field 'layout_section'");
        target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
        target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
        target.ll_filter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'll_filter'", LinearLayout.class);
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
        target.tv_header_text = Utils.findRequiredViewAsType(source, R.id.tv_header_text, "field 'tv_header_text'", TextView.class);
    }

    @Override
    public void unbind() {
        ResourcesFragment target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else, so a later call fails at the check above.
        this.target = null;
        // Nulling the fields lets the fragment outlive its views without holding them; fragment
        // code that reads them afterwards gets null.
        target.recycler_view = null;
        target.rv_folders_list = null;
        target.button_add_resource = null;
        target.common_search_view = null;
        target.ll_no_resources = null;
        target.ll_recycler_parent = null;
        target.layout_search = null;
        target.search_view = null;
        target.tv_search = null;
        target.swipe_refresh_layout = null;
        target.ll_sort_type = null;
        target.layout_header = null;
        target.tv_empty_sub_msg = null;
        target.tv_filter = null;
        target.tv_title = null;
        target.layout_section = null;
        target.tv_heading = null;
        target.tv_sort_type = null;
        target.ll_filter = null;
        target.ll_help_videos = null;
        target.tv_header_text = null;
        // Clearing the listener breaks the captured reference from the label to the fragment.
        searchLabel.setOnClickListener(null);
        searchLabel = null;
    }
}
