/*
 * Binds the seven child views of one attendance row to the matching fields of an
 * AttendanceAdapter.AttendanceViewHolder, and clears them again on unbind. The constructor looks
 * each id up in the row view and casts it to the field's type, throwing if an id is missing or the
 * view has another type. No click listeners are set here; the holder attaches its own after
 * binding. unbind throws if called a second time.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.Utils;

public class AttendanceAdapter$AttendanceViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; nulled by unbind so that a second call is rejected.
   */
  public AttendanceAdapter.AttendanceViewHolder target;

  public AttendanceAdapter$AttendanceViewHolder_ViewBinding(AttendanceAdapter.AttendanceViewHolder target,
      View source) {
    this.target = target;

    // iv_student_image must be a CircularImageView from the shape image library, or the
    // type-checked cast fails.
    target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", CircularImageView.class);
    target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
    target.radio_group_attendance = Utils.findRequiredViewAsType(source, R.id.radio_group_attendance, "field 'radio_group_attendance'", RadioGroup.class);
    target.radio_button_absent = Utils.findRequiredViewAsType(source, R.id.radio_button_absent, "field 'radio_button_absent'", RadioButton.class);
    target.radio_button_present = Utils.findRequiredViewAsType(source, R.id.radio_button_present, "field 'radio_button_present'", RadioButton.class);
    target.tv_rating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tv_rating'", TextView.class);
    target.iv_feedback = Utils.findRequiredViewAsType(source, R.id.iv_feedback, "field 'iv_feedback'", ImageView.class);
  }

  @Override
  public void unbind() {
    AttendanceAdapter.AttendanceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_student_image = null;
    target.tv_student_name = null;
    target.radio_group_attendance = null;
    target.radio_button_absent = null;
    target.radio_button_present = null;
    target.tv_rating = null;
    target.iv_feedback = null;
  }
}
