/*
 * Connects SelectSingleItemAdapterNew's row holder to the views of one inflated row. tv_name,
 * rl_selected and tv_preview must be present, while tv_assign_flag and linearLayout are looked up
 * as optional and stay null when absent. The adapter therefore checks those two for null before
 * using them. A tap on tv_preview goes to onPreviewClicked, and unbind nulls every field and
 * detaches that listener.
 */
package co.valmera.app.ui.common.videostore.editCourse;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectSingleItemAdapterNew$SelectItemViewHolder_ViewBinding implements Unbinder {
  public SelectSingleItemAdapterNew.SelectItemViewHolder target;

  public View previewView;

  public SelectSingleItemAdapterNew$SelectItemViewHolder_ViewBinding(final SelectSingleItemAdapterNew.SelectItemViewHolder target, View source) {
    this.target = target;

    View view;
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.rl_selected = Utils.findRequiredViewAsType(source, R.id.rl_selected, "field 'rl_selected'", RelativeLayout.class);
    // One lookup serves both the tv_preview field and its click handler, so the preview view must
    // exist in every row layout.
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'tv_preview' and method 'onPreviewClicked'");
    target.tv_preview = Utils.castView(view, R.id.tv_preview, "field 'tv_preview'", TextView.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewClicked();
      }
    });
    // Optional lookups return null instead of throwing when the id is missing from the inflated
    // row layout.
    target.tv_assign_flag = Utils.findOptionalViewAsType(source, R.id.tv_assign_flag, "field 'tv_assign_flag'", TextView.class);
    target.linearLayout = Utils.findOptionalViewAsType(source, R.id.ll_assignFlag, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectSingleItemAdapterNew.SelectItemViewHolder target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.rl_selected = null;
    target.tv_preview = null;
    target.tv_assign_flag = null;
    target.linearLayout = null;

    previewView.setOnClickListener(null);
    previewView = null;
  }
}
