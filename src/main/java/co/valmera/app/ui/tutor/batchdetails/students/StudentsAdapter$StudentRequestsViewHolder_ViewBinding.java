/*
 * Connects a StudentsAdapter.StudentRequestsViewHolder to one request row's views. The constructor
 * finds the image, name, reject and accept views in source by id, stores them in the holder and
 * sends reject and accept taps to its onRejectClicked and onAcceptClicked. unbind clears the
 * fields and listeners and throws if it has already run.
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

public class StudentsAdapter$StudentRequestsViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null here is how a repeated unbind is detected.
     */
    public StudentsAdapter.StudentRequestsViewHolder target;

    /**
     * Kept so unbind can detach the two click listeners after the holder's matching fields have
     * been nulled.
     */
    public View rejectView;
    public View acceptView;

    public StudentsAdapter$StudentRequestsViewHolder_ViewBinding(final StudentsAdapter.StudentRequestsViewHolder target, View source) {
        this.target = target;

        target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", CircularImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        View view;
        // A single required lookup serves both the iv_reject field and its click binding, so a
        // missing view fails with one message naming both.
        view = Utils.findRequiredView( source, R.id.iv_reject, "field 'iv_reject' and method 'onRejectClicked'");
        target.iv_reject = Utils.castView( view, R.id.iv_reject, "field 'iv_reject'", ImageView.class);
        rejectView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRejectClicked();
            }
        });

        view= Utils.findRequiredView( source, R.id.iv_accept, "field 'iv_accept' and method 'onAcceptClicked'");
        target.iv_accept = Utils.castView( view, R.id.iv_accept, "field 'iv_accept'", ImageView.class);
        acceptView = view;

        // The debouncing listener ignores a second tap arriving before it re-enables, so one quick
        // double tap calls onAcceptClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View p0) {
                 target.onAcceptClicked();
             }
        });
    }

    @Override
    public void unbind() {
        StudentsAdapter.StudentRequestsViewHolder viewHolder = target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulled first, so any later call fails the check above.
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
