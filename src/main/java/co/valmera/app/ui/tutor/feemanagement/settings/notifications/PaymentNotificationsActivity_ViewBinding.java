/*
 * Looks up the toolbar and the three reminder checkboxes in the given root view and stores them in
 * the activity's public fields. unbind clears those fields and drops the activity reference, and a
 * second call fails.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.notifications;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class PaymentNotificationsActivity_ViewBinding implements Unbinder {
  public PaymentNotificationsActivity target;

  public PaymentNotificationsActivity_ViewBinding(PaymentNotificationsActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used only in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.checkbox_one_day = Utils.findRequiredViewAsType(source, R.id.checkbox_one_day, "field 'checkbox_one_day'", CheckBox.class);
    target.checkbox_three_day = Utils.findRequiredViewAsType(source, R.id.checkbox_three_day, "field 'checkbox_three_day'", CheckBox.class);
    target.checkbox_seven_day = Utils.findRequiredViewAsType(source, R.id.checkbox_seven_day, "field 'checkbox_seven_day'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PaymentNotificationsActivity target = this.target;
    // target is nulled just below, so calling unbind twice ends up here and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.toolbar = null;
    target.checkbox_one_day = null;
    target.checkbox_three_day = null;
    target.checkbox_seven_day = null;
  }
}
