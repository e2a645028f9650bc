/*
 * Connects a CheckUserActivity to its inflated layout. The constructor looks up each required view
 * by id and stores it in the activity's fields. It also attaches debounced click listeners that
 * call the activity's submit and loginAsGuest methods. The binding keeps the target and both
 * clickable views so that unbind can later null the activity's view fields and remove those
 * listeners. Only one unbind succeeds: a second call finds the target already cleared and throws.
 */
package co.valmera.app.ui.common.checkUser;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class CheckUserActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks these bindings as already
   * released.
   */
  public CheckUserActivity target;

  /**
   * Kept here only so unbind can remove the submit listener, because the activity itself holds no
   * field for this view.
   */
  public View doneView;

  public View guestLoginView;

  public CheckUserActivity_ViewBinding(
      final CheckUserActivity target,
      View source
  ) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent from source or the view is not of the given
    // class; the quoted string names the field in that failure message.
    target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tv_org_name, "field 'tvOrgName'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.mobileNo = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileNo'", EditText.class);
    target.tvCountryCode = Utils.findRequiredViewAsType(source, R.id.tv_cc_initial, "field 'tvCountryCode'",
        TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title_mob_no, "field 'title'", TextView.class);
    target.tv_terms_conditions = Utils.findRequiredViewAsType(source, R.id.tv_terms_conditions, "field 'tv_terms_conditions'", TextView.class);
    target.llFooter = Utils.findRequiredViewAsType(source, R.id.ll_footer, "field 'llFooter'",
        LinearLayout.class);
    target.tvFooter = Utils.findRequiredViewAsType(source, R.id.tv_footer, "field 'tvFooter'", TextView.class);
    target.ivLoginTypeIcon = Utils.findRequiredViewAsType(source, R.id.iv_login_type_icon, "field 'ivLoginTypeIcon'",
        ImageView.class);
    target.guestLoginContainer = Utils.findRequiredViewAsType(source, R.id.cl_guest_login, "field 'guestLoginContainer'",
        ConstraintLayout.class);
    // The description names the handler method, so a missing b_done view reports which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.b_done, "method 'submit'");
    doneView = view;
    // The debouncing listener filters rapid repeated taps before they reach submit, so a quick
    // double tap does not run it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guest_login, "method 'loginAsGuest'");
    guestLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginAsGuest();
      }
    });
  }

  @Override
  public void unbind() {
    CheckUserActivity target = this.target;
    // The target is read and cleared first, so a second unbind throws instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrgName = null;
    target.divider = null;
    target.mobileNo = null;
    target.tvCountryCode = null;
    target.title = null;
    target.tv_terms_conditions = null;
    target.llFooter = null;
    target.tvFooter = null;
    target.ivLoginTypeIcon = null;
    target.guestLoginContainer = null;

    // Removing the listeners drops the anonymous classes' references to the activity before the
    // views are released.
    doneView.setOnClickListener(null);
    doneView = null;
    guestLoginView.setOnClickListener(null);
    guestLoginView = null;
  }
}
