/*
 * Looks up each view field of an UnpaidUpcomingAdapter.ViewHolder in the given item view, casting
 * it to its declared type, and wires the root layout's click to the holder's onRootViewClicked.
 * unbind reverses this by nulling every field and detaching the click listener, and it may run
 * only once per binding.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UnpaidUpcomingAdapter$ViewHolder_ViewBinding implements Unbinder {

    public UnpaidUpcomingAdapter.ViewHolder target;

    /**
     * Kept so that unbind can detach the click listener from the same root layout after the
     * holder's fields are cleared.
     */
    public View rootView;

    public UnpaidUpcomingAdapter$ViewHolder_ViewBinding(final UnpaidUpcomingAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
        target.tv_installment = Utils.findRequiredViewAsType(source, R.id.tv_installment, "field 'tv_installment'", TextView.class);
        target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
        View view;
        // The root layout is looked up once and used both as the field value and as the click
        // source, so the failure text names both uses.
        view = Utils.findRequiredView(source, R.id.root_view, "field 'root_view' and method 'onRootViewClicked'");
        target.root_view = Utils.castView(view, R.id.root_view, "field 'root_view'", LinearLayout.class);
        rootView = view;
        // Repeated clicks that arrive before the first has been handled are dropped, so one quick
        // double tap reaches onRootViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRootViewClicked();
            }
        });
        target.v_divider = Utils.findRequiredView(source, R.id.v_divider, "field 'v_divider'");
        target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
        target.llEzCreditAvailable = Utils.findRequiredViewAsType(source, R.id.llEzCreditAvailable, "field 'llEzCreditAvailable'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        UnpaidUpcomingAdapter.ViewHolder target = this.target;
        // A second unbind call fails here because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_name = null;
        target.tv_amount = null;
        target.tv_installment = null;
        target.tv_date = null;
        target.root_view = null;
        target.v_divider = null;
        target.common_layout_footer = null;
        target.llEzCreditAvailable = null;

        // rootView is still set at this point because only target was cleared above, and removing
        // the listener stops the view from calling back into the released holder.
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
