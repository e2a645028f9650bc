/*
 * Connects SelectSingleItemFragment's view fields and click handlers to the inflated layout, and
 * later detaches them. The constructor looks up each view by id, stores it in the fragment's
 * public field, and sends taps on b_done to onDoneClicked and taps on layout_search to
 * onSearchClicked. unbind nulls those same fields and removes both click listeners, and it can be
 * called only once per binding.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectSingleItemFragment_ViewBinding implements Unbinder {
  public SelectSingleItemFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  public View doneButtonView;

  public View searchLayoutView;

  public SelectSingleItemFragment_ViewBinding(final SelectSingleItemFragment target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field name when the id is missing from the layout or the view has
    // another type, so a layout change fails at bind time.
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
    target.tv_no_items = Utils.findRequiredViewAsType(source, R.id.tv_no_items, "field 'tv_no_items'", TextView.class);
    target.ll_btn_done = Utils.findRequiredViewAsType(source, R.id.ll_btn_done, "field 'll_btn_done'", LinearLayout.class);
    target.llEzCreditLearnMore = Utils.findRequiredViewAsType(source, R.id.llEzCreditLearnMore, "field 'llEzCreditLearnMore'", LinearLayout.class);
    target.tvEzCreditLearnMore = Utils.findRequiredViewAsType(source, R.id.tvEzCreditLearnMore, "field 'tvEzCreditLearnMore'", TextView.class);
    view = Utils.findRequiredView(source, R.id.b_done, "method 'onDoneClicked'");
    doneButtonView = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so a double tap
    // does not run onDoneClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onSearchClicked'");
    searchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectSingleItemFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_view = null;
    target.tv_search = null;
    target.rv_list = null;
    target.tv_no_items = null;
    target.ll_btn_done = null;
    target.llEzCreditLearnMore = null;
    target.tvEzCreditLearnMore = null;

    // Removing the listeners stops the views from holding the anonymous classes, which hold the
    // fragment.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    searchLayoutView.setOnClickListener(null);
    searchLayoutView = null;
  }
}
