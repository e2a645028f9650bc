/*
 * Binds the attendance fragment's views by id into its fields and sends clicks on the two date
 * arrows to the fragment's onLeftDateClick and onRightDateClick. The constructor does every lookup
 * at once against one source view. unbind later nulls the same fields and detaches both click
 * listeners. The arrow views are also held in fields of their own, so unbind can still reach them
 * after the fragment's references are cleared. A binding can be unbound only once.
 */
package co.valmera.app.ui.student.attendance;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.mikephil.charting.charts.PieChart;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudentAttendanceFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to spot a second call.
     */
    public StudentAttendanceFragment target;

    /**
     * Kept apart from the fragment's date_left_arrow field so unbind can remove this view's
     * listener after that field has been nulled.
     */
    public View viewDateLeftArrow;
    public View viewDateRightArrow;

    /**
     * Every findRequiredView call throws if its id is missing from source, so a layout without one
     * of these views fails here rather than later. The description string names the field and
     * handler in that error. source must be the inflated root that holds all of these ids.
     */
    public StudentAttendanceFragment_ViewBinding(final StudentAttendanceFragment target, View source) {
        this.target = target;

        View view;
        target.rl_attendance_overview = Utils.findRequiredView(source, R.id.rl_attendance_overview, "field 'rl_attendance_overview'");
        target.tv_num_classes_attended = Utils.findRequiredViewAsType(source, R.id.tv_num_classes_attended, "field 'tv_num_classes_attended'", TextView.class);
        target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
        // Looked up once as a plain View so that one instance feeds the typed field,
        // viewDateLeftArrow and the click listener.
        view = Utils.findRequiredView(source, R.id.date_left_arrow, "field 'date_left_arrow' and method 'onLeftDateClick'");
        target.date_left_arrow = Utils.castView(view, R.id.date_left_arrow, "field 'date_left_arrow'", ImageView.class);
        viewDateLeftArrow = view;
        // DebouncingOnClickListener drops a click that comes right after another, so quick
        // repeated taps on the arrow call onLeftDateClick once rather than several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLeftDateClick();
            }
        });
        // The right arrow follows the same pattern as the left, with its own saved view and
        // handler.
        view = Utils.findRequiredView(source, R.id.date_right_arrow, "field 'date_right_arrow' and method 'onRightDateClick'");
        target.date_right_arrow = Utils.castView(view, R.id.date_right_arrow, "field 'date_right_arrow'", ImageView.class);
        viewDateRightArrow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRightDateClick();
            }
        });
        target.tv_num_total_classes = Utils.findRequiredViewAsType(source, R.id.tv_num_total_classes, "field 'tv_num_total_classes'", TextView.class);
        target.ll_this_month = Utils.findRequiredViewAsType(source, R.id.ll_this_month, "field 'll_this_month'", TextView.class);
        target.tv_this_month_attendance_ratio = Utils.findRequiredViewAsType(source, R.id.tv_this_month_attendance_ratio, "field 'tv_this_month_attendance_ratio'", TextView.class);
        target.pc_attendance = Utils.findRequiredViewAsType(source, R.id.pc_attendance, "field 'pc_attendance'", PieChart.class);
        target.rv_attendance = Utils.findRequiredViewAsType(source, R.id.rv_attendance, "field 'rv_attendance'", RecyclerView.class);
        target.pb_this_month_attendance = Utils.findRequiredViewAsType(source, R.id.pb_this_month_attendance, "field 'pb_this_month_attendance'", ProgressBar.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.ll_attendance_data_present = Utils.findRequiredViewAsType(source, R.id.ll_attendance_data_present, "field 'll_attendance_data_present'", LinearLayout.class);
        target.ll_no_data = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'll_no_data'", LinearLayout.class);
        // cv_date_picker, like rl_attendance_overview, is bound as a plain View with no cast, so
        // the fragment gets no narrower type for it.
        target.cv_date_picker = Utils.findRequiredView(source, R.id.cv_date_picker, "field 'cv_date_picker'");
    }

    @Override
    public void unbind() {
        StudentAttendanceFragment target = this.target;
        // A second unbind throws instead of running again, because the first call has already set
        // target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field resets, so the binding stops holding the fragment even if a
        // later step fails.
        this.target = null;

        target.rl_attendance_overview = null;
        target.tv_num_classes_attended = null;
        target.tv_date = null;
        target.date_left_arrow = null;
        target.date_right_arrow = null;
        target.tv_num_total_classes = null;
        target.ll_this_month = null;
        target.tv_this_month_attendance_ratio = null;
        target.pc_attendance = null;
        target.rv_attendance = null;
        target.pb_this_month_attendance = null;
        target.swipe_refresh_layout = null;
        target.ll_attendance_data_present = null;
        target.ll_no_data = null;
        target.cv_date_picker = null;

        // The anonymous listeners capture target, so removing them from the saved views keeps the
        // view tree from holding the fragment.
        viewDateLeftArrow.setOnClickListener(null);
        viewDateLeftArrow = null;
        viewDateRightArrow.setOnClickListener(null);
        viewDateRightArrow = null;
    }
}
