/*
 * Connects EditProfileActivity's annotated fields to views found under a source view and wires the
 * tv_change_dp view to onClickChangeDp; unbind undoes all of it. The constructor looks up each
 * required view by id and type, so a missing or wrongly typed view fails at binding time with the
 * field name in the message.
 */
package co.valmera.app.ui.common.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null so that a second unbind can be detected.
   */
  public EditProfileActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  public View viewChangeDp;

  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.iv_dp = Utils.findRequiredViewAsType(source, R.id.iv_dp, "field 'iv_dp'", CircularImageView.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.tv_mobile_no = Utils.findRequiredViewAsType(source, R.id.tv_mobile_no, "field 'tv_mobile_no'", TextView.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
    target.et_bio = Utils.findRequiredViewAsType(source, R.id.et_bio, "field 'et_bio'", EditText.class);
    target.ll_bank_details = Utils.findRequiredViewAsType(source, R.id.ll_bank_details, "field 'll_bank_details'", LinearLayout.class);
    target.et_beneficiary_name = Utils.findRequiredViewAsType(source, R.id.et_beneficiary_name, "field 'et_beneficiary_name'", EditText.class);
    target.et_account_no = Utils.findRequiredViewAsType(source, R.id.et_account_no, "field 'et_account_no'", EditText.class);
    target.et_ifsc_code = Utils.findRequiredViewAsType(source, R.id.et_ifsc_code, "field 'et_ifsc_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_change_dp, "method 'onClickChangeDp'");
    viewChangeDp = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so one quick double tap opens the
    // picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickChangeDp();
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    // A second call throws IllegalStateException instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.iv_dp = null;
    target.et_name = null;
    target.tv_mobile_no = null;
    target.tv_email = null;
    target.et_bio = null;
    target.ll_bank_details = null;
    target.et_beneficiary_name = null;
    target.et_account_no = null;
    target.et_ifsc_code = null;

    // Removing the listener drops its reference to the activity, so the view no longer holds it.
    viewChangeDp.setOnClickListener(null);
    viewChangeDp = null;
  }
}
