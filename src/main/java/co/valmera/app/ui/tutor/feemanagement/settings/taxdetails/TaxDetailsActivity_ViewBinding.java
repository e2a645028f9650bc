/*
 * Connects TaxDetailsActivity's view fields to its layout. The constructor finds each view by id
 * under source and assigns it to the matching activity field. unbind clears those fields and can
 * run only once.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.taxdetails;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class TaxDetailsActivity_ViewBinding implements Unbinder {
    public TaxDetailsActivity target;

    public TaxDetailsActivity_ViewBinding(TaxDetailsActivity target, View source) {
        this.target = target;

        // Throws if the id is absent or the view has the wrong type; the field description names
        // the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.et_billing_details = Utils.findRequiredViewAsType(source, R.id.et_billing_details, "field 'et_billing_details'", EditText.class);
        target.et_tax = Utils.findRequiredViewAsType(source, R.id.et_tax, "field 'et_tax'", EditText.class);
        target.et_gstin = Utils.findRequiredViewAsType(source, R.id.et_gstin, "field 'et_gstin'", EditText.class);
        target.et_address = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'et_address'", EditText.class);
    }

    @Override
    public void unbind() {
        TaxDetailsActivity target = this.target;
        // Nulling target before clearing marks the binding as used, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.et_billing_details = null;
        target.et_tax = null;
        target.et_gstin = null;
        target.et_address = null;
    }
}
