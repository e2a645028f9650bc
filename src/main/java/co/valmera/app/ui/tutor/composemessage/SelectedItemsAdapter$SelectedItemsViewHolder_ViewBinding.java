/*
 * Binds the remove icon and name label of one selected-item row into its view holder and routes
 * clicks on the icon to onRemoveItemClicked. unbind clears both fields and the click listener, and
 * it throws if it is called a second time.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectedItemsAdapter$SelectedItemsViewHolder_ViewBinding implements Unbinder {
    public SelectedItemsAdapter.SelectedItemsViewHolder target;

    public View removeView;

    public SelectedItemsAdapter$SelectedItemsViewHolder_ViewBinding(SelectedItemsAdapter.SelectedItemsViewHolder target, View source) {
        this.target = target;

        // iv_remove needs both a typed field and a click listener, so one lookup serves both, and
        // the view is kept in removeView so unbind can detach the listener.
        View view = Utils.findRequiredView(source, R.id.iv_remove, "field 'iv_remove' and method 'onRemoveItemClicked'");
        target.iv_remove = Utils.castView(view, R.id.iv_remove, "field 'iv_remove'", ImageView.class);
        removeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRemoveItemClicked();
            }
        });

        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    }

    @Override
    public void unbind() {
        SelectedItemsAdapter.SelectedItemsViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.iv_remove = null;
        target.tv_name = null;

        removeView.setOnClickListener(null);
        removeView = null;
    }
}
