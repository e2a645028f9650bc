/*
 * Looks up each view of an attendance history row by id in the inflated row and stores it in the
 * matching holder field, then clears those fields again in unbind. The constructor must run with
 * the row root as the source before any code reads the holder's views. unbind may run only once:
 * it drops the stored target, and a second call throws.
 */
package co.valmera.app.ui.student.attendance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class AttendanceHistoryAdapter$AttendanceHistoryViewHolder_ViewBinding implements Unbinder {

    /**
     * This is the holder whose fields get filled. unbind sets it to null, which is how a repeated
     * unbind is detected.
     */
    public AttendanceHistoryAdapter.AttendanceHistoryViewHolder target;

    public AttendanceHistoryAdapter$AttendanceHistoryViewHolder_ViewBinding(AttendanceHistoryAdapter.AttendanceHistoryViewHolder
                                                                                    target, View source) {
        this.target = target;

        // Each lookup is required. If an id is missing from the row layout, or a typed lookup
        // finds a view of another class, Utils throws at once with the quoted field name rather
        // than leaving a null field.
        target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
        target.tv_absent = Utils.findRequiredViewAsType(source, R.id.tv_absent, "field 'tv_absent'", TextView.class);
        // ll_topic is taken as a plain View, so no type check applies to it.
        target.ll_topic = Utils.findRequiredView(source, R.id.ll_topic, "field 'll_topic'");
        target.tv_topic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tv_topic'", TextView.class);
        target.tv_faculty_name = Utils.findRequiredViewAsType(source, R.id.tv_faculty_name, "field 'tv_faculty_name'", TextView.class);
        target.tv_by_label = Utils.findRequiredViewAsType(source, R.id.tv_by_label, "field 'tv_by_label'", TextView.class);
        target.tv_class_start_time = Utils.findRequiredViewAsType(source, R.id.tv_class_start_time, "field 'tv_class_start_time'",
                TextView.class);
        target.ll_red_dot = Utils.findRequiredViewAsType(source, R.id.ll_red_dot, "field 'll_red_dot'", LinearLayout.class);
        target.tv_feedback_rating = Utils.findRequiredViewAsType(source, R.id.tv_feedback_rating, "field 'tv_feedback_rating'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local first so its fields can still be cleared after the
        // binding drops its own reference.
        AttendanceHistoryAdapter.AttendanceHistoryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_date = null;
        target.tv_absent = null;
        target.ll_topic = null;
        target.tv_topic = null;
        target.tv_faculty_name = null;
        target.tv_by_label = null;
        target.tv_class_start_time = null;
        target.ll_red_dot = null;
        target.tv_feedback_rating = null;
    }
}
