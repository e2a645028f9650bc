/*
 * Wires PaymentsInstallmentsActivity to its layout. The constructor looks up each record text view
 * and the instalment list by id and stores them in the activity's fields, then hooks the add and
 * save buttons to the activity's handlers. unbind reverses this so the activity no longer holds
 * views or listeners, and it may run only once per binding.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

/** ButterKnife binding for PaymentsInstallmentsActivity (no processor here): its record views, list and the add and save taps. */
public class PaymentsInstallmentsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses its null value to detect a second call.
   */
  public PaymentsInstallmentsActivity target;
  /**
   * Kept so unbind can detach the click listener set on it.
   */
  public View viewAddInstalment;
  public View viewSaveChanges;

  public PaymentsInstallmentsActivity_ViewBinding(final PaymentsInstallmentsActivity target, View source) {
    this.target = target;
    // Each lookup fails at once if the layout lacks the id or the view has another type; the
    // quoted text names the field in that error.
    target.tv_fee_record_student_name = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_student_name, "field 'tv_fee_record_student_name'", TextView.class);
    target.tv_fee_record_name = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_name, "field 'tv_fee_record_name'", TextView.class);
    target.tv_fee_record_total_structure_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_total_structure_fee, "field 'tv_fee_record_total_structure_fee'", TextView.class);
    target.tv_fee_record_discount = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_discount, "field 'tv_fee_record_discount'", TextView.class);
    target.tv_fee_record_discounted_amount = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_discounted_amount, "field 'tv_fee_record_discounted_amount'", TextView.class);
    target.tv_fee_record_tax_heading = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_tax_heading, "field 'tv_fee_record_tax_heading'", TextView.class);
    target.tv_fee_record_tax_value = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_tax_value, "field 'tv_fee_record_tax_value'", TextView.class);
    target.tv_fee_record_total_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_total_fee, "field 'tv_fee_record_total_fee'", TextView.class);
    target.tv_fee_record_amount_paid = Utils.findRequiredViewAsType(source, R.id.tv_fee_record_amount_paid, "field 'tv_fee_record_amount_paid'", TextView.class);
    target.rv_fee_record_instalments = Utils.findRequiredViewAsType(source, R.id.rv_fee_record_instalments, "field 'rv_fee_record_instalments'", RecyclerView.class);
    viewAddInstalment = Utils.findRequiredView(source, R.id.btn_add_instalment, "method 'onAddInstalmentClicked'");
    // The debouncing listener drops a repeat tap that arrives before the previous one is handled,
    // so a quick double tap adds one instalment.
    viewAddInstalment.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddInstalmentClicked();
      }
    });
    viewSaveChanges = Utils.findRequiredView(source, R.id.btn_save_changes, "method 'onSaveClicked'");
    // Debounced for the same reason, so a double tap does not save twice.
    viewSaveChanges.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local and the field nulled first, so a second unbind hits the guard instead of
    // clearing again.
    PaymentsInstallmentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tv_fee_record_student_name = null;
    target.tv_fee_record_name = null;
    target.tv_fee_record_total_structure_fee = null;
    target.tv_fee_record_discount = null;
    target.tv_fee_record_discounted_amount = null;
    target.tv_fee_record_tax_heading = null;
    target.tv_fee_record_tax_value = null;
    target.tv_fee_record_total_fee = null;
    target.tv_fee_record_amount_paid = null;
    target.rv_fee_record_instalments = null;
    // Removing the listeners drops the anonymous classes' hold on the activity.
    viewAddInstalment.setOnClickListener(null);
    viewAddInstalment = null;
    viewSaveChanges.setOnClickListener(null);
    viewSaveChanges = null;
  }
}
