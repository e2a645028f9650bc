/*
 * Connects a BatchStudentsAdapter.StudentsViewHolder to the image, name, join-status and options
 * views of one student row by id. unbind clears those four fields again. No click listeners are
 * set here, because the holder installs its own in its constructor.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.Utils;

public class BatchStudentsAdapter$StudentsViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; a second unbind finds null and throws.
     */
    public BatchStudentsAdapter.StudentsViewHolder target;

    public BatchStudentsAdapter$StudentsViewHolder_ViewBinding(final BatchStudentsAdapter.StudentsViewHolder target, View source) {
        this.target = target;

        target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", CircularImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        target.tv_waiting_to_join = Utils.findRequiredViewAsType(source, R.id.tv_waiting_to_join, "field 'tv_waiting_to_join'", TextView.class);
        // Each lookup is required, so a layout without iv_dots fails here when the holder is
        // created, not later when a row is bound.
        target.iv_dots= Utils.findRequiredViewAsType( source, R.id.iv_dots, "field 'iv_dots'", ImageView.class);
    }

    @Override
    public void unbind() {
        BatchStudentsAdapter.StudentsViewHolder viewHolder = target;

        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields so the check above rejects any later call.
        target = null;

        viewHolder.iv_student_image = null;
        viewHolder.tv_student_name = null;
        viewHolder.tv_waiting_to_join = null;
        viewHolder.iv_dots = null;
    }
}
