/*
 * Connects StudentListActivity's view fields and click handlers to an inflated layout as a
 * ButterKnife Unbinder. The constructor looks up each required view by id, assigns it to the
 * matching field, and hooks ll_select to checkSelection and layout_search to onSearchClicked
 * through debouncing listeners. Those two views are kept in fields so unbind can detach their
 * listeners after clearing every bound field.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudentListActivity_ViewBinding implements Unbinder {
  public StudentListActivity target;

  /**
   * Kept so unbind can remove the click listener from ll_select.
   */
  public View llSelectView;

  public View layoutSearchView;

  /**
   * Each lookup throws with the field name in its message when the id is missing or the view has
   * another type, so a layout change fails here rather than later.
   */
  public StudentListActivity_ViewBinding(final StudentListActivity target, View source) {
    this.target = target;

    View view;
    target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
    target.tv_no_items = Utils.findRequiredViewAsType(source, R.id.tv_no_items, "field 'tv_no_items'", TextView.class);
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.ll_sort_type = Utils.findRequiredViewAsType(source, R.id.ll_sort_type, "field 'll_sort_type'", LinearLayout.class);
    target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
    target.iv_sortType = Utils.findRequiredViewAsType(source, R.id.iv_sortType, "field 'iv_sortType'", ImageView.class);
    target.ll_filter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'll_filter'", LinearLayout.class);
    target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    // ll_select is both a field and a click target, so it is fetched as a plain View first and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.ll_select, "field 'll_select' and method 'checkSelection'");
    target.ll_select = Utils.castView(view, R.id.ll_select, "field 'll_select'", LinearLayout.class);
    llSelectView = view;
    // The debouncing listener ignores repeat clicks arriving in quick succession, guarding
    // checkSelection against a double toggle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkSelection();
      }
    });
    target.rl_selected = Utils.findRequiredViewAsType(source, R.id.rl_selected, "field 'rl_selected'", RelativeLayout.class);
    target.tv_select = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tv_select'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onSearchClicked'");
    layoutSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StudentListActivity target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_list = null;
    target.tv_no_items = null;
    target.iv_filter = null;
    target.search_view = null;
    target.tv_search = null;
    target.ll_sort_type = null;
    target.tv_sort_type = null;
    target.iv_sortType = null;
    target.ll_filter = null;
    target.tv_filter = null;
    target.ll_select = null;
    target.rl_selected = null;
    target.tv_select = null;

    // Removing the listeners stops clicks on these views from reaching a released activity.
    llSelectView.setOnClickListener(null);
    llSelectView = null;
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
  }
}
