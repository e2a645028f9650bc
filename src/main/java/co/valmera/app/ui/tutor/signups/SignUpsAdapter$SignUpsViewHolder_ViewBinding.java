/*
 * Binds the views of one sign-up list row to the public fields of SignUpsAdapter.SignUpsViewHolder
 * and later releases them. The constructor looks up each view by id in the row and assigns it, and
 * unbind drops the holder reference and sets every field to null, which may be done only once.
 */
package co.valmera.app.ui.tutor.signups;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class SignUpsAdapter$SignUpsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets this to null so that a second call can be detected.
   */
  public SignUpsAdapter.SignUpsViewHolder target;

  /**
   * Each lookup throws, naming the field, if the id is absent from the row or, for the typed
   * lookups, if the view has another class.
   */
  public SignUpsAdapter$SignUpsViewHolder_ViewBinding(SignUpsAdapter.SignUpsViewHolder signUpsViewHolder, View view) {
    this.target = signUpsViewHolder;
    signUpsViewHolder.imageViewUser = Utils.findRequiredViewAsType(view, R.id.imageViewUser, "field 'imageViewUser'", CircularImageView.class);
    signUpsViewHolder.tv_name = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tv_name'", TextView.class);
    signUpsViewHolder.tv_number = Utils.findRequiredViewAsType(view, R.id.tv_number, "field 'tv_number'", TextView.class);
    signUpsViewHolder.iv_dots = Utils.findRequiredViewAsType(view, R.id.iv_dots, "field 'iv_dots'", ImageView.class);
    // rl_badge and ll_select are kept as plain View, so no cast is checked for them.
    signUpsViewHolder.rl_badge = Utils.findRequiredView(view, R.id.rl_badge, "field 'rl_badge'");
    signUpsViewHolder.tv_date = Utils.findRequiredViewAsType(view, R.id.tv_date, "field 'tv_date'", TextView.class);
    signUpsViewHolder.ll_select = Utils.findRequiredView(view, R.id.ll_select, "field 'll_select'");
    signUpsViewHolder.cb_select = Utils.findRequiredViewAsType(view, R.id.cb_select, "field 'cb_select'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SignUpsAdapter.SignUpsViewHolder signUpsViewHolder = this.target;
    if (signUpsViewHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    signUpsViewHolder.imageViewUser = null;
    signUpsViewHolder.tv_name = null;
    signUpsViewHolder.tv_number = null;
    signUpsViewHolder.iv_dots = null;
    signUpsViewHolder.rl_badge = null;
    signUpsViewHolder.tv_date = null;
    signUpsViewHolder.ll_select = null;
    signUpsViewHolder.cb_select = null;
  }
}
