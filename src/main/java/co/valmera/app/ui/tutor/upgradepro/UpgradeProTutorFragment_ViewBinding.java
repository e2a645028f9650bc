/*
 * Binds the upgrade dialog's views by id into the fragment's public fields and wires the two
 * buttons to the fragment's click methods. The constructor does all binding at once. It keeps the
 * clicked views so that unbind can detach their listeners and clear every field it set. An
 * instance can be unbound only once.
 */
package co.valmera.app.ui.tutor.upgradepro;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class UpgradeProTutorFragment_ViewBinding implements Unbinder {
  public UpgradeProTutorFragment target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  public View viewContactSales;

  public View viewDoLater;

  public UpgradeProTutorFragment_ViewBinding(final UpgradeProTutorFragment target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong class makes these lookups throw, with the quoted field
    // name in the message.
    target.ll_pro = Utils.findRequiredViewAsType(source, R.id.ll_pro, "field 'll_pro'", LinearLayout.class);
    target.ll_container_pro = Utils.findRequiredViewAsType(source, R.id.ll_container_pro, "field 'll_container_pro'", LinearLayout.class);
    target.backView = Utils.findRequiredViewAsType(source, R.id.backView, "field 'backView'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.b_contact_sales, "field 'b_contact_sales' and method 'onContactSales'");
    target.b_contact_sales = Utils.castView(view, R.id.b_contact_sales, "field 'b_contact_sales'", Button.class);
    viewContactSales = view;
    // The debouncing listener filters rapid repeat taps before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactSales();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_do_later, "field 'tv_do_later' and method 'onDoLaterClicked'");
    target.tv_do_later = Utils.castView(view, R.id.tv_do_later, "field 'tv_do_later'", TextView.class);
    viewDoLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoLaterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeProTutorFragment target = this.target;
    // A second unbind call throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_pro = null;
    target.ll_container_pro = null;
    target.backView = null;
    target.title = null;
    target.desc = null;
    target.b_contact_sales = null;
    target.tv_do_later = null;

    // Removing the listeners stops the views from holding the fragment through the click
    // callbacks.
    viewContactSales.setOnClickListener(null);
    viewContactSales = null;
    viewDoLater.setOnClickListener(null);
    viewDoLater = null;
  }
}
