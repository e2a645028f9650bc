/*
 * Connects the fee structure screen's layout to its activity. The constructor looks up each
 * required view by id and stores it in the matching field of the target. It also attaches
 * debounced click listeners to the tax option row, the batches row and the create-installments
 * button, and each listener calls a handler on the target. unbind reverses this once, clearing the
 * target's fields and the listeners.
 */
package co.valmera.app.ui.tutor.feemanagement.structure;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

/**
 * Keeps the target and the three clickable views only so that unbind can later detach their
 * listeners.
 */
public class FeeStructureActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and a null value marks the bindings as already cleared.
     */
    public FeeStructureActivity target;

    public View viewTaxOption;

    public View viewBatches;

    public View viewCreateInstallments;

    /**
     * Every view here is required, so each lookup fails at once if its id is absent from source;
     * the description string names the field or method in that failure.
     */
    public FeeStructureActivity_ViewBinding(final FeeStructureActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.et_template_name = Utils.findRequiredViewAsType(source, R.id.et_template_name, "field 'et_template_name'", EditText.class);
        target.et_fee_amount = Utils.findRequiredViewAsType(source, R.id.et_fee_amount, "field 'et_fee_amount'", EditText.class);
        // The tax option row is stored untyped and also gets a click handler, so the same
        // reference goes into viewTaxOption for unbind.
        view = Utils.findRequiredView(source, R.id.ll_tax_option, "field 'll_tax_option' and method 'onTaxOptionClicked'");
        target.ll_tax_option = view;
        viewTaxOption = view;
        // Debounced, so taps landing together run onTaxOptionClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTaxOptionClicked();
            }
        });
        target.tv_tax_option = Utils.findRequiredViewAsType(source, R.id.tv_tax_option, "field 'tv_tax_option'", TextView.class);
        target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        target.et_num_installments = Utils.findRequiredViewAsType(source, R.id.et_num_installments, "field 'et_num_installments'", EditText.class);
        target.sw_auto_fee_structure = Utils.findRequiredViewAsType(source, R.id.sw_auto_fee_structure, "field 'sw_auto_fee_structure'", SwitchCompat.class);
        // Same pattern as the tax row: one lookup serves the field, the stored view for unbind,
        // and the click handler.
        view = Utils.findRequiredView(source, R.id.ll_batches, "field 'll_batches' and method 'onBatchesListClicked'");
        target.ll_batches = view;
        viewBatches = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBatchesListClicked();
            }
        });
        target.tv_batches = Utils.findRequiredViewAsType(source, R.id.tv_batches, "field 'tv_batches'", TextView.class);
        target.tv_installment_number_label = Utils.findRequiredViewAsType(source, R.id.tv_installment_number_label, "field 'tv_installment_number_label'", TextView.class);
        target.spinner_installment_number = Utils.findRequiredViewAsType(source, R.id.spinner_installment_number, "field 'spinner_installment_number'", Spinner.class);
        // The button is found as a plain View and then cast, so one lookup serves both the typed
        // field and the listener reference kept in viewCreateInstallments.
        view = Utils.findRequiredView(source, R.id.btn_create_installments, "field 'btn_create_installments' and method 'onCreateInstallmentClicked'");
        target.btn_create_installments = Utils.castView(view, R.id.btn_create_installments, "field 'btn_create_installments'", Button.class);
        viewCreateInstallments = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreateInstallmentClicked();
            }
        });
        // The remaining credit and EMI views get no handlers here; only their references are set
        // on the target.
        target.llEzCreditLearnMore = Utils.findRequiredViewAsType(source, R.id.llEzCreditLearnMore, "field 'llEzCreditLearnMore'", LinearLayout.class);
        target.tvEzCreditLearnMore = Utils.findRequiredViewAsType(source, R.id.tvEzCreditLearnMore, "field 'tvEzCreditLearnMore'", TextView.class);
        target.tvEzCredStatus = Utils.findRequiredViewAsType(source, R.id.tvEzCredStatus, "field 'tvEzCredStatus'", TextView.class);
        target.llEzCreditContainer = Utils.findRequiredViewAsType(source, R.id.llEzCreditContainer, "field 'llEzCreditContainer'", LinearLayout.class);
        target.tvEmiSchemes = Utils.findRequiredViewAsType(source, R.id.tvEmiSchemes, "field 'tvEmiSchemes'", TextView.class);
        target.cbAllowEzCred = Utils.findRequiredViewAsType(source, R.id.cbAllowEzCred, "field 'cbAllowEzCred'", CheckBox.class);
    }

    @Override
    public void unbind() {
        FeeStructureActivity target = this.target;
        // A second call throws, so each binding can be unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.et_template_name = null;
        target.et_fee_amount = null;
        target.ll_tax_option = null;
        target.tv_tax_option = null;
        target.tv_total_amount = null;
        target.et_num_installments = null;
        target.sw_auto_fee_structure = null;
        target.ll_batches = null;
        target.tv_batches = null;
        target.tv_installment_number_label = null;
        target.spinner_installment_number = null;
        target.btn_create_installments = null;
        target.llEzCreditLearnMore = null;
        target.tvEzCreditLearnMore = null;
        target.tvEzCredStatus = null;
        target.llEzCreditContainer = null;
        target.tvEmiSchemes = null;
        target.cbAllowEzCred = null;
        // These stored views still hold anonymous listeners that capture target, so clearing them
        // drops that last link to the activity.
        viewTaxOption.setOnClickListener(null);
        viewTaxOption = null;
        viewBatches.setOnClickListener(null);
        viewBatches = null;
        viewCreateInstallments.setOnClickListener(null);
        viewCreateInstallments = null;
    }
}
