/*
 * Connects StudentDashboardFragment's annotated fields and click handlers to views in its inflated
 * layout, and undoes that in unbind. The constructor looks up every view by id and stores each one
 * in its fragment field. Clicks on the batch selector and the sort control are routed to
 * onSelectBatchClicked and onSortBatchListClicked. The binding keeps its own references to those
 * two clickable views so unbind can remove their listeners after nulling the fragment's fields.
 */
package co.valmera.app.ui.student.dashboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.mikephil.charting.charts.LineChart;

public class StudentDashboardFragment_ViewBinding implements Unbinder {
    public StudentDashboardFragment target;

    public View selectBatchView;

    public View sortTypeView;

    public StudentDashboardFragment_ViewBinding(final StudentDashboardFragment source, View view) {
        this.target = source;

        // Each lookup fails with a message naming the field when the id is missing from the layout
        // or the view has another type.
        source.tv_num_tests = Utils.findRequiredViewAsType(view, R.id.tv_num_tests,
                "field 'tv_num_tests'", TextView.class);
        source.tv_selected_batch = Utils.findRequiredViewAsType(view, R.id.tv_selected_batch,
                "field 'tv_selected_batch'", TextView.class);
        source.lc_performance = Utils.findRequiredViewAsType(view, R.id.lc_performance,
                "field 'lc_performance'", LineChart.class);
        source.rv_tests = Utils.findRequiredViewAsType(view, R.id.rv_tests,
                "field 'rv_tests'", RecyclerView.class);
        source.swipe_refresh_layout = Utils.findRequiredViewAsType(view, R.id.swipe_refresh_layout,
                "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        // The header and the batch selector are plain View fields, so they are looked up without a
        // type cast.
        source.ll_dashboard_header = Utils.findRequiredView(view, R.id.ll_dashboard_header,
                "field 'll_dashboard_header'");
        View selectBatch = Utils.findRequiredView(view, R.id.ll_select_batch,
                "field 'll_select_batch' and method 'onSelectBatchClicked'");
        source.ll_select_batch = selectBatch;
        this.selectBatchView = selectBatch;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
        // opens the picker only once.
        selectBatch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                source.onSelectBatchClicked();
            }
        });
        source.ll_test_performance = Utils.findRequiredViewAsType(view, R.id.ll_test_performance,
                "field 'll_test_performance'", LinearLayout.class);
        source.tv_sort_type = Utils.findRequiredViewAsType(view, R.id.tv_sort_type,
                "field 'tv_sort_type'", TextView.class);
        View sortType = Utils.findRequiredView(view, R.id.ll_sort_type,
                "field 'll_sort_type' and method 'onSortBatchListClicked'");
        // Found once as a View for the click listener, then cast to LinearLayout for the field.
        source.ll_sort_type = Utils.castView(sortType,
                R.id.ll_sort_type, "field 'll_sort_type'", LinearLayout.class);
        this.sortTypeView = sortType;
        sortType.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                source.onSortBatchListClicked();
            }
        });
    }

    @Override
    public void unbind() {
        StudentDashboardFragment target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_num_tests = null;
        target.tv_selected_batch = null;
        target.lc_performance = null;
        target.rv_tests = null;
        target.swipe_refresh_layout = null;
        target.ll_dashboard_header = null;
        target.ll_select_batch = null;
        target.ll_test_performance = null;
        target.tv_sort_type = null;
        target.ll_sort_type = null;

        // Listeners are removed so these views no longer call back into the fragment.
        this.selectBatchView.setOnClickListener(null);
        this.selectBatchView = null;
        this.sortTypeView.setOnClickListener(null);
        this.sortTypeView = null;
    }
}
