/*
 * Fills the three text fields of a credit-history row holder by looking each view up by id in the
 * row view, and lets them be released later through unbind, which sets them back to null.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class CreditHistoryAdapter$CreditHistoryViewHolder_ViewBinding implements Unbinder {
  public CreditHistoryAdapter.CreditHistoryViewHolder target;

  public CreditHistoryAdapter$CreditHistoryViewHolder_ViewBinding(CreditHistoryAdapter.CreditHistoryViewHolder target,
      View source) {
    this.target = target;

    target.tv_points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tv_points'", TextView.class);
    target.tv_action = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tv_action'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
  }

  @Override
  public void unbind() {
    CreditHistoryAdapter.CreditHistoryViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once; target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_points = null;
    target.tv_action = null;
    target.tv_time = null;
  }
}
