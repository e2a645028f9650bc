/*
 * Looks up the five views of an editable marks row in an inflated item view and stores them on the
 * row holder, then clears them again on unbind. The source view must contain every listed id with
 * a matching view type, since each lookup is required and fails otherwise. Unbind may run only
 * once per binding because it nulls its own target first.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class StudentMarkAdapter$MarksEditViewHolder_ViewBinding implements Unbinder {
    public StudentMarkAdapter.MarksEditViewHolder target;

    public StudentMarkAdapter$MarksEditViewHolder_ViewBinding(StudentMarkAdapter.MarksEditViewHolder target, View source) {
        this.target = target;

        // The quoted field name is used only in the error message raised when the id is missing or
        // the view has another type.
        target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", CircularImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        target.et_student_marks = Utils.findRequiredViewAsType(source, R.id.et_student_marks, "field 'et_student_marks'", TextView.class);
        target.cb_present = Utils.findRequiredViewAsType(source, R.id.cb_present, "field 'cb_present'", CheckBox.class);
        target.rv_section_marks = Utils.findRequiredViewAsType(source, R.id.rv_section_marks, "field 'rv_section_marks'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        StudentMarkAdapter.MarksEditViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_student_image = null;
        target.tv_student_name = null;
        target.et_student_marks = null;
        target.cb_present = null;
        target.rv_section_marks = null;
    }
}
