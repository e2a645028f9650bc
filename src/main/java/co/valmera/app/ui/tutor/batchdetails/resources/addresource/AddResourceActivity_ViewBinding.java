/*
 * Wires AddResourceActivity's view fields to views looked up by id in a root view, and routes taps
 * on the done button and the category row to the activity's handlers through debouncing listeners.
 * unbind undoes all of this exactly once.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class AddResourceActivity_ViewBinding implements Unbinder {
  public AddResourceActivity target;

  public View viewDone;

  public View viewSelectCategory;

  /**
   * Each required lookup throws if the id is missing from the layout or the view has the wrong
   * type, so a layout change fails at bind time rather than later.
   */
  public AddResourceActivity_ViewBinding(final AddResourceActivity target, View source) {
    this.target = target;

    View view;
    target.et_enter_link = Utils.findRequiredViewAsType(source, R.id.et_enter_link, "field 'et_enter_link'", EditText.class);
    target.ll_video_metadata = Utils.findRequiredViewAsType(source, R.id.ll_video_metadata, "field 'll_video_metadata'", LinearLayout.class);
    target.iv_video_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'iv_video_thumbnail'", ImageView.class);
    target.tv_video_duration = Utils.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'tv_video_duration'", TextView.class);
    target.tv_video_live = Utils.findRequiredViewAsType(source, R.id.tv_video_live, "field 'tv_video_live'", TextView.class);
    target.et_enter_title = Utils.findRequiredViewAsType(source, R.id.et_enter_title, "field 'et_enter_title'", EditText.class);
    target.tv_categories = Utils.findRequiredViewAsType(source, R.id.tv_categories, "field 'tv_categories'", TextView.class);
    // The done button is both a field and a click target; keeping it in viewDone lets unbind
    // remove the listener after the field is nulled.
    view = Utils.findRequiredView(source, R.id.b_done, "field 'b_done' and method 'onDoneClicked'");
    target.b_done = Utils.castView(view, R.id.b_done, "field 'b_done'", Button.class);
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClicked();
      }
    });
    // The category row is bound only for its click and never stored on the activity.
    view = Utils.findRequiredView(source, R.id.ll_select_category, "method 'onSelectCategoryClicked'");
    viewSelectCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectCategoryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddResourceActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_enter_link = null;
    target.ll_video_metadata = null;
    target.iv_video_thumbnail = null;
    target.tv_video_duration = null;
    target.tv_video_live = null;
    target.et_enter_title = null;
    target.tv_categories = null;
    target.b_done = null;

    viewDone.setOnClickListener(null);
    viewDone = null;
    viewSelectCategory.setOnClickListener(null);
    viewSelectCategory = null;
  }
}
