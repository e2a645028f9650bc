/*
 * Fills the seven view fields of a HomeworkStatusAdapter.ViewHolder from one inflated row and
 * clears them again on unbind. ButterKnife.bind in the ViewHolder constructor resolves to this
 * class. No listeners are set, so unbinding only nulls fields.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class HomeworkStatusAdapter$ViewHolder_ViewBinding implements Unbinder {
  public HomeworkStatusAdapter.ViewHolder target;

  public HomeworkStatusAdapter$ViewHolder_ViewBinding(HomeworkStatusAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a different view type, so
    // item_homework_status must keep all seven ids with these types.
    target.iv_dp = Utils.findRequiredViewAsType(source, R.id.iv_dp, "field 'iv_dp'", CircularImageView.class);
    target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
    target.tv_attachment_count = Utils.findRequiredViewAsType(source, R.id.tv_attachment_count, "field 'tv_attachment_count'", TextView.class);
    target.tv_hw_status = Utils.findRequiredViewAsType(source, R.id.tv_hw_status, "field 'tv_hw_status'", TextView.class);
    target.tv_late = Utils.findRequiredViewAsType(source, R.id.tv_late, "field 'tv_late'", TextView.class);
    target.cb_hw_status = Utils.findRequiredViewAsType(source, R.id.cb_hw_status, "field 'cb_hw_status'", CheckBox.class);
    target.rl_student_card = Utils.findRequiredViewAsType(source, R.id.rl_student_card, "field 'rl_student_card'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HomeworkStatusAdapter.ViewHolder target = this.target;
    // Clearing target first makes a second unbind throw rather than pass unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_dp = null;
    target.tv_student_name = null;
    target.tv_attachment_count = null;
    target.tv_hw_status = null;
    target.tv_late = null;
    target.cb_hw_status = null;
    target.rl_student_card = null;
  }
}
