/*
 * Binds a MultilevelFolderDetailsActivity's view fields to views found by resource id under a
 * given root view, and clears them again. The constructor assigns each looked-up view straight
 * into the activity's fields and attaches a click listener on the search layout that calls the
 * activity's onSearchClicked. unbind nulls every one of those fields and detaches that listener.
 * Each binding can be unbound only once: a second unbind throws IllegalStateException because
 * target is already null.
 */
package co.valmera.app.ui.common.freeresources.multilevelFolderDetails;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MultilevelFolderDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; a null value means the bindings were cleared.
     */
    public MultilevelFolderDetailsActivity target;

    /**
     * Kept apart from target.layout_search so unbind can still reach the view and detach its click
     * listener after the activity's fields are nulled.
     */
    public View layoutSearchView;

    public MultilevelFolderDetailsActivity_ViewBinding(final MultilevelFolderDetailsActivity target, View source) {
        this.target = target;

        // Each required lookup fails with an error naming the field from the description string
        // when the id is missing or the view has another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rv_folders_list = Utils.findRequiredViewAsType(source, R.id.rv_folders_list, "field 'rv_folders_list'", RecyclerView.class);
        target.rv_attachments_list = Utils.findRequiredViewAsType(source, R.id.rv_attachments_list, "field 'rv_attachments_list'", RecyclerView.class);
        target.ll_no_resources = Utils.findRequiredViewAsType(source, R.id.ll_no_resources, "field 'll_no_resources'", LinearLayout.class);
        target.tv_empty_title = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tv_empty_title'", TextView.class);
        target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
        target.btn_make_resource = Utils.findRequiredViewAsType(source, R.id.btn_make_resource, "field 'btn_make_resource'", Button.class);
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        target.ll_sort_type = Utils.findRequiredViewAsType(source, R.id.ll_sort_type, "field 'll_sort_type'", LinearLayout.class);
        target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
        target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
        // One lookup serves both the field and the click method, which is why the description
        // names both.
        View view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = view;
        layoutSearchView = view;
        // The debouncing listener drops rapid repeat taps, so one burst of taps runs
        // onSearchClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClicked();
            }
        });
        // Bound as a plain View, so no type check is made.
        target.layout_section = Utils.findRequiredView(source, R.id.layout_section, "field 'layout_section'");
        target.tv_no_results = Utils.findRequiredViewAsType(source, R.id.tv_no_results, "field 'tv_no_results'", TextView.class);
    }

    @Override
    public void unbind() {
        MultilevelFolderDetailsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.rv_folders_list = null;
        target.rv_attachments_list = null;
        target.ll_no_resources = null;
        target.tv_empty_title = null;
        target.tv_empty_sub_msg = null;
        target.btn_make_resource = null;
        target.search_view = null;
        target.tv_search = null;
        target.ll_sort_type = null;
        target.tv_sort_type = null;
        target.tv_heading = null;
        target.layout_search = null;
        target.layout_section = null;
        target.tv_no_results = null;

        // Detached here so the view no longer holds a listener that points back at the activity.
        layoutSearchView.setOnClickListener(null);
        layoutSearchView = null;
    }
}
