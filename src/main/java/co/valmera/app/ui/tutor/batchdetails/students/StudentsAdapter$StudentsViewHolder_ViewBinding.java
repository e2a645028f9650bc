/*
 * Connects a StudentsAdapter.StudentsViewHolder to the image, name and join-status views of one
 * row by id. unbind nulls those three fields and throws if it has already run.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.Utils;

public class StudentsAdapter$StudentsViewHolder_ViewBinding implements Unbinder {
    public StudentsAdapter.StudentsViewHolder target;

    public StudentsAdapter$StudentsViewHolder_ViewBinding(StudentsAdapter.StudentsViewHolder target, View source) {
        // Each lookup is required, so a layout missing any of the three ids fails here when the
        // holder is built.
        this.target = target;

        target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", CircularImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        target.tv_waiting_to_join = Utils.findRequiredViewAsType(source, R.id.tv_waiting_to_join, "field 'tv_waiting_to_join'", TextView.class);
    }

    @Override
    public void unbind() {
        StudentsAdapter.StudentsViewHolder viewHolder = target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields so a second unbind fails the null check.
        target = null;

        viewHolder.iv_student_image = null;
        viewHolder.tv_student_name = null;
        viewHolder.tv_waiting_to_join = null;
    }
}
