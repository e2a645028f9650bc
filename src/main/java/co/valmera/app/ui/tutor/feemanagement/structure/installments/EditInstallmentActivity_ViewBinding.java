/*
 * Wires the instalment edit screen's layout into EditInstallmentActivity. The constructor fills
 * each required view field on the target and routes debounced clicks on the trigger date row to
 * onTriggerDateClicked. unbind clears those fields and the listener once, and a second call
 * throws.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class EditInstallmentActivity_ViewBinding implements Unbinder {
    public EditInstallmentActivity target;

    /**
     * The trigger date row has no field on the target, so this is the only reference unbind can
     * use to remove its listener.
     */
    public View viewTriggerDate;

    public EditInstallmentActivity_ViewBinding(final EditInstallmentActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.et_fee_amount = Utils.findRequiredViewAsType(source, R.id.et_fee_amount, "field 'et_fee_amount'", EditText.class);
        target.tv_tax_amount_label = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount_label, "field 'tv_tax_amount_label'", TextView.class);
        target.tv_tax_amount = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount, "field 'tv_tax_amount'", TextView.class);
        target.tv_trigger_date = Utils.findRequiredViewAsType(source, R.id.tv_trigger_date, "field 'tv_trigger_date'", TextView.class);
        target.et_num_days_months = Utils.findRequiredViewAsType(source, R.id.et_num_days_months, "field 'et_num_days_months'", EditText.class);
        target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        target.tv_no_of_days_months = Utils.findRequiredViewAsType(source, R.id.tv_no_of_days_months, "field 'tv_no_of_days_months'", TextView.class);
        target.ll_no_of_days_months = Utils.findRequiredViewAsType(source, R.id.ll_no_of_days_months, "field 'll_no_of_days_months'", LinearLayout.class);
        // Looked up only for its click handler, yet a missing ll_trigger_date still fails the
        // binding just as a missing field view would.
        view = Utils.findRequiredView(source, R.id.ll_trigger_date, "method 'onTriggerDateClicked'");
        viewTriggerDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTriggerDateClicked();
            }
        });
    }

    @Override
    public void unbind() {
        EditInstallmentActivity target = this.target;
        // Guards against a second unbind, and the target reference is dropped first so the binding
        // no longer holds the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.et_fee_amount = null;
        target.tv_tax_amount_label = null;
        target.tv_tax_amount = null;
        target.tv_trigger_date = null;
        target.et_num_days_months = null;
        target.tv_total_amount = null;
        target.tv_no_of_days_months = null;
        target.ll_no_of_days_months = null;

        // Detaching the listener releases the anonymous class that captured target.
        viewTriggerDate.setOnClickListener(null);
        viewTriggerDate = null;
    }
}
