/*
 * Connects CreditManagementActivity to its layout. The constructor looks up seven views by id into
 * the activity's fields and wires clicks on the redeem view to onRedeemClicked; unbind reverses
 * both.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CreditManagementActivity_ViewBinding implements Unbinder {
  public CreditManagementActivity target;

  public View redeemView;

  public CreditManagementActivity_ViewBinding(final CreditManagementActivity target,
      View source) {
    this.target = target;

    View view;
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.txtCredits = Utils.findRequiredViewAsType(source, R.id.txt_credits, "field 'txtCredits'", TextView.class);
    target.txtNumCredits = Utils.findRequiredViewAsType(source, R.id.txt_num_credits, "field 'txtNumCredits'", TextView.class);
    target.recyclerCredits = Utils.findRequiredViewAsType(source, R.id.recycler_credits, "field 'recyclerCredits'", RecyclerView.class);
    target.layoutCreditsHeader = Utils.findRequiredView(source, R.id.layout_credits_header, "field 'layoutCreditsHeader'");
    target.layoutNoCredits = Utils.findRequiredView(source, R.id.layout_no_credits, "field 'layoutNoCredits'");
    // The redeem view is kept in a field of this binding so unbind can remove its click listener;
    // the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.txt_redeem, "method 'onRedeemClicked'");
    redeemView = view;
    // DebouncingOnClickListener passes each accepted click on through doClick, and is the
    // library's guard against handling a quick burst of taps as several clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRedeemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CreditManagementActivity target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.txtCredits = null;
    target.txtNumCredits = null;
    target.recyclerCredits = null;
    target.layoutCreditsHeader = null;
    target.layoutNoCredits = null;

    // Removing the listener drops its reference to the activity through the captured target.
    redeemView.setOnClickListener(null);
    redeemView = null;
  }
}
