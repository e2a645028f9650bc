/*
 * Connects the toolbar, heading, video list, refresh layout and scroll view fields of
 * CounsellingActivity to views found by id in the given source view. unbind sets those fields back
 * to null. No click handlers are attached here, and a second unbind finds the target already
 * cleared and throws IllegalStateException.
 */
package co.valmera.app.ui.common.counselling;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class CounsellingActivity_ViewBinding implements Unbinder {
  public CounsellingActivity target;

  public CounsellingActivity_ViewBinding(CounsellingActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view has another type, and the quoted
    // field name appears in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
    target.rv_videos = Utils.findRequiredViewAsType(source, R.id.rv_videos, "field 'rv_videos'", RecyclerView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    CounsellingActivity target = this.target;
    // The target is cleared before the fields, so this instance can release its bindings only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tv_heading = null;
    target.rv_videos = null;
    target.swipe_refresh_layout = null;
    target.nestedScrollView = null;
  }
}
