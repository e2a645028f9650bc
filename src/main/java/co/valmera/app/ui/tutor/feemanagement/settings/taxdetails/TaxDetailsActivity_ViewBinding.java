package co.valmera.app.ui.tutor.feemanagement.settings.taxdetails;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.gca.R;

import k.c.c;

public class TaxDetailsActivity_ViewBinding implements Unbinder {
    public TaxDetailsActivity target;

    public TaxDetailsActivity_ViewBinding(TaxDetailsActivity target, View source) {
        this.target = target;

        target.toolbar = c.c(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.et_billing_details = c.c(source, R.id.et_billing_details, "field 'et_billing_details'", EditText.class);
        target.et_tax = c.c(source, R.id.et_tax, "field 'et_tax'", EditText.class);
        target.et_gstin = c.c(source, R.id.et_gstin, "field 'et_gstin'", EditText.class);
        target.et_address = c.c(source, R.id.et_address, "field 'et_address'", EditText.class);
    }

    /**
     * Clears target first, so a second call throws IllegalStateException; the views are then
     * nulled so the activity no longer references them.
     */
    @Override
    public void unbind() {
        TaxDetailsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.et_billing_details = null;
        target.et_tax = null;
        target.et_gstin = null;
        target.et_address = null;
    }
}
