/*
 * Looks up the reason and amount text views of a credit-info row by id and stores them in the
 * holder, then clears them again on unbind.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class CreditInfoAdapter$CreditInfoViewHolder_ViewBinding implements Unbinder {
  public CreditInfoAdapter.CreditInfoViewHolder target;

  public CreditInfoAdapter$CreditInfoViewHolder_ViewBinding(CreditInfoAdapter.CreditInfoViewHolder target,
      View source) {
    this.target = target;

    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.tv_num_credits = Utils.findRequiredViewAsType(source, R.id.tv_num_credits, "field 'tv_num_credits'", TextView.class);
  }

  @Override
  public void unbind() {
    CreditInfoAdapter.CreditInfoViewHolder target = this.target;
    // Unbind is one-shot: target is nulled on the first call, and a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_reason = null;
    target.tv_num_credits = null;
  }
}
