/*
 * Binds one row of the single-item selector list. It finds the row's views by id, stores them in
 * the view holder's fields and sends clicks on the preview text to onPreviewClicked. The name,
 * selection circle and preview views are required. The assign-flag text and its container are
 * optional and stay null when the row layout lacks them, which is why the adapter null-checks
 * those two. unbind clears the fields and the listener, and it throws if called a second time.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class SelectSingleItemAdapter$SelectItemViewHolder_ViewBinding implements Unbinder {
    public SelectSingleItemAdapter.SelectItemViewHolder target;

    public View view874;

    public SelectSingleItemAdapter$SelectItemViewHolder_ViewBinding(final SelectSingleItemAdapter.SelectItemViewHolder target, View source) {
        this.target = target;

        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field \'tv_name\'", TextView.class);
        target.rl_selected = Utils.findRequiredViewAsType(source, R.id.rl_selected, "field \'rl_selected\'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_preview, "field \'tv_preview\' and method \'onPreviewClicked\'");
        target.tv_preview = Utils.castView(view, R.id.tv_preview, "field \'tv_preview\'", TextView.class);
        view874 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviewClicked();
            }
        });
        // Optional lookups return null instead of throwing when the id is absent from the layout.
        target.tv_assign_flag = Utils.findOptionalViewAsType(source, R.id.tv_assign_flag, "field \'tv_assign_flag\'", TextView.class);
        target.linearLayout = Utils.findOptionalViewAsType(source, R.id.ll_assignFlag, "field \'linearLayout\'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SelectSingleItemAdapter.SelectItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind throw instead of running twice.
        this.target = null;

        target.tv_name = null;
        target.rl_selected = null;
        target.tv_preview = null;
        target.tv_assign_flag = null;
        target.linearLayout = null;

        // Removing the listener lets the row view drop its reference to the holder.
        view874.setOnClickListener(null);
        view874 = null;
    }
}
