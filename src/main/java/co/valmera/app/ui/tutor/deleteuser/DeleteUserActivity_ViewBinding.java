/*
 * Connects the activity's layout views to its fields when ButterKnife binds it, and routes taps on
 * the search layout to onSearchClicked; unbind reverses all of it. Each lookup is required, so a
 * missing id or a wrong view type fails at bind time with the field named in the message.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class DeleteUserActivity_ViewBinding implements Unbinder {
    public DeleteUserActivity target;

    /**
     * Kept so that unbind can remove the click listener it installed.
     */
    public View layoutSearchView;

    public DeleteUserActivity_ViewBinding(final DeleteUserActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        layoutSearchView = view;
        // DebouncingOnClickListener collapses rapid repeated taps into a single call to
        // onSearchClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
        target.tvUsersCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvUsersCount'", TextView.class);
        target.llDeleteUsers = Utils.findRequiredViewAsType(source, R.id.llDeleteUsers, "field 'llDeleteUsers'", LinearLayout.class);
        target.llFilters = Utils.findRequiredViewAsType(source, R.id.llFilters, "field 'llFilters'", LinearLayout.class);
        target.rv_users = Utils.findRequiredViewAsType(source, R.id.rv_users, "field 'rv_users'", RecyclerView.class);
        target.tv_no_users = Utils.findRequiredViewAsType(source, R.id.tv_no_users, "field 'tv_no_users'", TextView.class);
    }

    @Override
    public void unbind() {
        DeleteUserActivity target = this.target;
        // A second unbind throws, because target is nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.layout_search = null;
        target.search_view = null;
        target.tv_search = null;
        target.llHeader = null;
        target.tvUsersCount = null;
        target.llDeleteUsers = null;
        target.llFilters = null;
        target.rv_users = null;
        target.tv_no_users = null;

        // Detaching the listener means the view no longer holds this binding's callback, which
        // captured the activity.
        layoutSearchView.setOnClickListener(null);
        layoutSearchView = null;
    }
}
