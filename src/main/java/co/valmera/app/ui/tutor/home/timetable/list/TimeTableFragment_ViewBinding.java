/*
 * Connects TimeTableFragment to its inflated layout by looking up each required view, assigning it
 * to the fragment's public fields, and attaching debouncing click listeners. tv_date and ll_date
 * both call onDateTextClicked, tv_filter and ll_filter both call onFilterClicked, and
 * layout_search calls onSearchClicked. The clicked views are kept in fields so unbind can remove
 * their listeners and then null every view field on the fragment.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class TimeTableFragment_ViewBinding implements Unbinder {
    public TimeTableFragment target;

    public TimeTableFragment_ViewBinding(TimeTableFragment target, View source) {
        this.target = target;

        // The lookup helpers take a description naming the field or method, which appears in their
        // error when the id is missing or has the wrong type.
        target.rv_date_select = Utils.findRequiredViewAsType(source, R.id.rv_date_select, "field 'rv_date_select'", RecyclerView.class);
        target.rv_timetable = Utils.findRequiredViewAsType(source, R.id.rv_timetable, "field 'rv_timetable'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.tv_date, "field 'tv_date' and method 'onDateTextClicked'");
        target.tv_date = Utils.castView(view, R.id.tv_date, "field 'tv_date'", TextView.class);
        // Kept so unbind can remove the listener; the same applies to the other four click view
        // fields.
        dateTextClickView = view;
        // DebouncingOnClickListener passes clicks to doClick, which forwards them to the fragment
        // method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDateTextClicked();
            }
        });


        View filterView = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
        target.tv_filter = Utils.castView(filterView, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        filterTextClickView = filterView;
        filterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFilterClicked();
            }
        });
        target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
        target.iv_date = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'iv_date'", ImageView.class);
        target.ll_no_timetable_items = Utils.findRequiredViewAsType(source, R.id.ll_no_timetable_items, "field 'll_no_timetable_items'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.svTimeTable = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'svTimeTable'", SearchView.class);
        target.llSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search_container, "field 'llSearchLayout'", LinearLayout.class);
        target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);


        // These views are looked up only for their click handlers and are not stored on the
        // fragment.
        view = Utils.findRequiredView(source, R.id.layout_search, "method 'onSearchClicked'");
        searchClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_filter, "method 'onFilterClicked'");
        filterClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFilterClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_date, "method 'onDateTextClicked'");
        dateClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDateTextClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TimeTableFragment target = this.target;
        // A second unbind throws, because target is cleared at the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_date_select = null;
        target.rv_timetable = null;
        target.tv_date = null;
        target.tv_filter = null;
        target.iv_filter = null;
        target.iv_date = null;
        target.ll_no_timetable_items = null;
        target.progressBar = null;
        target.svTimeTable = null;
        target.llSearchLayout = null;
        target.tvSearch = null;
        target.ll_help_videos = null;

        // Removing listeners stops the detached views from calling back into the fragment after
        // unbinding.
        dateTextClickView.setOnClickListener(null);
        dateTextClickView = null;
        filterTextClickView.setOnClickListener(null);
        filterTextClickView = null;
        searchClickView.setOnClickListener(null);
        searchClickView = null;
        filterClickView.setOnClickListener(null);
        filterClickView = null;
        dateClickView.setOnClickListener(null);
        dateClickView = null;
    }

    /**
     * Set only in the constructor and cleared in unbind, with one field per clicked view.
     */
    public View dateTextClickView;
    public View filterTextClickView;
    public View searchClickView;
    public View filterClickView;
    public View dateClickView;
}
