/*
 * Binds PaymentStudentsFragment's annotated fields to the views of its inflated layout as a
 * ButterKnife Unbinder, and later releases them. The constructor looks up each view by id and
 * casts it to its field's type; a missing view or a wrong type fails at bind time. It also sends
 * clicks on the search row to onSearchClicked. unbind clears every field and that listener, and it
 * may run only once.
 */
package co.valmera.app.ui.tutor.feemanagement.students.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaymentStudentsFragment_ViewBinding implements Unbinder {

    private PaymentStudentsFragment target;

    /**
     * Kept so that unbind can remove the click listener from the search row.
     */
    private View layoutSearchView;

    public PaymentStudentsFragment_ViewBinding(PaymentStudentsFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        layoutSearchView = view;
        // The anonymous listener captures the fragment, which is why unbind removes it again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSearchClicked();
            }
        });
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        target.rv_students = Utils.findRequiredViewAsType(source, R.id.rv_students, "field 'rv_students'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.ll_no_students = Utils.findRequiredViewAsType(source, R.id.ll_no_students, "field 'll_no_students'", LinearLayout.class);
        target.ll_students_present = Utils.findRequiredViewAsType(source, R.id.ll_students_present, "field 'll_students_present'", LinearLayout.class);
        target.tv_filter_label = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_filter_label'", TextView.class);
        target.ll_filter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'll_filter'", LinearLayout.class);
        target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    }

    @Override
    public void unbind() {
        PaymentStudentsFragment target = this.target;
        // Target is cleared before anything else, so a second unbind finds null and throws rather
        // than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout_search = null;
        target.search_view = null;
        target.tv_search = null;
        target.rv_students = null;
        target.progressBar = null;
        target.ll_no_students = null;
        target.ll_students_present = null;
        target.tv_filter_label = null;
        target.ll_filter = null;
        target.iv_filter = null;

        // Removing the listener stops the search row from keeping the fragment reachable after
        // unbinding.
        layoutSearchView.setOnClickListener(null);
        layoutSearchView = null;
    }
}
