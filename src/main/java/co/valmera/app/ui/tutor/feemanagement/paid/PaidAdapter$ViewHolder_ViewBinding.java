/*
 * Wires a PaidAdapter.ViewHolder to the views of one inflated row. The constructor looks up each
 * required view in the source layout, assigns it to the holder's field, and registers a debounced
 * click on the root view that calls the holder's onRootViewClicked. unbind reverses this by
 * nulling the fields and removing the listener; it works once per binding, and a second call
 * throws.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaidAdapter$ViewHolder_ViewBinding implements Unbinder {
    public PaidAdapter.ViewHolder target;

    public View rootView;

    public PaidAdapter$ViewHolder_ViewBinding(final PaidAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails, quoting the field description, when the id is missing from
        // the row layout or the view has another type, so item_paid must contain every id looked
        // up here.
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.iv_payment_mode = Utils.findRequiredViewAsType(source, R.id.iv_payment_mode, "field 'iv_payment_mode'", ImageView.class);
        target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
        target.tv_installment = Utils.findRequiredViewAsType(source, R.id.tv_installment, "field 'tv_installment'", TextView.class);
        target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
        target.v_divider = Utils.findRequiredView(source, R.id.v_divider, "field 'v_divider'");
        target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
        view = Utils.findRequiredView(source, R.id.root_view, "method 'onRootViewClicked'");
        // The root view is kept so unbind can detach the click listener set just below.
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRootViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PaidAdapter.ViewHolder target = this.target;
        // The target field doubles as the bound flag, where null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_name = null;
        target.iv_payment_mode = null;
        target.tv_amount = null;
        target.tv_installment = null;
        target.tv_date = null;
        target.v_divider = null;
        target.common_layout_footer = null;

        rootView.setOnClickListener(null);
        rootView = null;
    }
}
