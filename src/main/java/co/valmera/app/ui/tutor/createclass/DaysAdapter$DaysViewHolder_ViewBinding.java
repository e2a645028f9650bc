/*
 * Wires a DaysViewHolder to its row layout and click handlers. The constructor looks up seven
 * required views into the holder's fields. It then attaches debounced click listeners to the
 * start-time, end-time and remove views, which forward to onStartTimingClicked, onEndTimingClicked
 * and removeDay. unbind reverses this and may run only once.
 */
package co.valmera.app.ui.tutor.createclass;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DaysAdapter$DaysViewHolder_ViewBinding implements Unbinder {
  public DaysAdapter.DaysViewHolder target;

  /**
   * The three clickable views are kept here, apart from the holder, so unbind can detach their
   * listeners after the holder's fields are nulled; the remove view has no holder field at all.
   */
  public View startFromView;

  public View endToView;

  public View removeView;

  public DaysAdapter$DaysViewHolder_ViewBinding(final DaysAdapter.DaysViewHolder target,
      View source) {
    this.target = target;

    target.tv_day_name = Utils.findRequiredViewAsType(source, R.id.tv_day_name, "field 'tv_day_name'", TextView.class);
    target.ll_no_class = Utils.findRequiredViewAsType(source, R.id.ll_no_class, "field 'll_no_class'", LinearLayout.class);
    target.rl_day_timing = Utils.findRequiredViewAsType(source, R.id.rl_day_timing, "field 'rl_day_timing'", RelativeLayout.class);
    View view;
    // Looked up as a plain View first because the same view serves both the field and the click
    // listener; castView then checks that it is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rl_day_from, "field 'rl_day_from' and method 'onStartTimingClicked'");
    target.rl_day_from = Utils.castView(view, R.id.rl_day_from, "field 'rl_day_from'", RelativeLayout.class);
    startFromView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartTimingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_day_to, "field 'rl_day_to' and method 'onEndTimingClicked'");
    target.rl_day_to = Utils.castView(view, R.id.rl_day_to, "field 'rl_day_to'", RelativeLayout.class);
    endToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEndTimingClicked();
      }
    });
    target.tv_day_from_time = Utils.findRequiredViewAsType(source, R.id.tv_day_from_time, "field 'tv_day_from_time'", TextView.class);
    target.tv_day_to_time = Utils.findRequiredViewAsType(source, R.id.tv_day_to_time, "field 'tv_day_to_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_remove_day, "method 'removeDay'");
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.removeDay();
      }
    });
  }

  @Override
  public void unbind() {
    DaysAdapter.DaysViewHolder target = this.target;
    // Clearing target first makes any second call throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_day_name = null;
    target.ll_no_class = null;
    target.rl_day_timing = null;
    target.rl_day_from = null;
    target.rl_day_to = null;
    target.tv_day_from_time = null;
    target.tv_day_to_time = null;

    // Removing the listeners drops the references from the views back to the holder, whose fields
    // were nulled above.
    startFromView.setOnClickListener(null);
    startFromView = null;
    endToView.setOnClickListener(null);
    endToView = null;
    removeView.setOnClickListener(null);
    removeView = null;
  }
}
