/*
 * Connects a BatchStudentsAdapter.StudentRequestsViewHolder to the views of one inflated request
 * row and later releases them. The constructor finds the image, name, reject and accept views in
 * source by id and stores them in the holder's fields. It also sends taps on reject and accept to
 * the holder's onRejectClicked and onAcceptClicked. unbind undoes all of this and may run only
 * once.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BatchStudentsAdapter$StudentRequestsViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a second call.
     */
    public BatchStudentsAdapter.StudentRequestsViewHolder target;

    /**
     * Kept apart from the holder's fields so unbind can still remove the click listeners after it
     * has nulled those fields.
     */
    public View rejectView;
    public View acceptView;

    public BatchStudentsAdapter$StudentRequestsViewHolder_ViewBinding(final BatchStudentsAdapter.StudentRequestsViewHolder target, View source) {
        this.target = target;

        target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", CircularImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        View view;
        // One lookup feeds both the field and the click binding, so a layout without iv_reject
        // fails here with a message naming both.
        view = Utils.findRequiredView( source, R.id.iv_reject, "field 'iv_reject' and method 'onRejectClicked'");
        target.iv_reject = Utils.castView( view, R.id.iv_reject, "field 'iv_reject'", ImageView.class);
        rejectView = view;

        // DebouncingOnClickListener drops a repeat tap that arrives before it re-enables, so a
        // quick double tap calls onRejectClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRejectClicked();
            }
        });

        view= Utils.findRequiredView( source, R.id.iv_accept, "field 'iv_accept' and method 'onAcceptClicked'");
        target.iv_accept = Utils.castView( view, R.id.iv_accept, "field 'iv_accept'", ImageView.class);
        acceptView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View p0) {
                 target.onAcceptClicked();
             }
        });
    }

    @Override
    public void unbind() {
        BatchStudentsAdapter.StudentRequestsViewHolder viewHolder = target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before anything else, so the check above makes any later call throw.
        target = null;

        viewHolder.iv_student_image = null;
        viewHolder.tv_student_name = null;
        viewHolder.iv_reject = null;
        viewHolder.iv_accept = null;

        rejectView.setOnClickListener(null);
        rejectView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
    }
}
