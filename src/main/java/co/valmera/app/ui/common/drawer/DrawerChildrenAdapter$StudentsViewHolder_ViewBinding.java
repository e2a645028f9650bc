/*
 * Assigns the three views of DrawerChildrenAdapter.StudentsViewHolder from an item view using
 * required id lookups, which fail at bind time with the field's name if an id is missing or the
 * view is of the wrong class. unbind sets those fields and the target back to null, and a second
 * unbind throws IllegalStateException. The holder's constructor creates this binding through
 * ButterKnife.bind.
 */
package co.valmera.app.ui.common.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class DrawerChildrenAdapter$StudentsViewHolder_ViewBinding implements Unbinder {
    public DrawerChildrenAdapter.StudentsViewHolder target;

    @UiThread
    public DrawerChildrenAdapter$StudentsViewHolder_ViewBinding(DrawerChildrenAdapter.StudentsViewHolder target, View source) {
        this.target = target;

        target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", ImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        target.tv_waiting_to_join = Utils.findRequiredViewAsType(source, R.id.tv_waiting_to_join, "field 'tv_waiting_to_join'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DrawerChildrenAdapter.StudentsViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Setting target to null first is what makes any later unbind call throw.
        this.target = null;

        target.iv_student_image = null;
        target.tv_student_name = null;
        target.tv_waiting_to_join = null;
    }
}
