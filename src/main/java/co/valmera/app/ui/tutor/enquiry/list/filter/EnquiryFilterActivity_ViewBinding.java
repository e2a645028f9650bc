/*
 * Binds the activity's annotated fields to their views and routes three clicks to its handler
 * methods. The constructor looks up each required view by id and casts it to the field's type,
 * then attaches debounced click listeners for the two View More toggles and the Done button.
 * Unbind clears every field and listener, and a second call throws.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class EnquiryFilterActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind so it can null the activity's fields; null means the bindings are already
   * cleared.
   */
  public EnquiryFilterActivity target;

  /**
   * Clickable views kept here only so unbind can remove their listeners.
   */
  public View tvViewMoreView;

  public View assignViewMoreView;

  public View doneView;

  /**
   * The findRequired helpers fail with the quoted field description if a view id is missing or of
   * the wrong type, so a layout change breaks binding at once rather than leaving a null field.
   */
  public EnquiryFilterActivity_ViewBinding(final EnquiryFilterActivity target, View source) {
    this.target = target;

    View view;
    target.rv_status = Utils.findRequiredViewAsType(source, R.id.rv_status, "field 'rv_status'", RecyclerView.class);
    target.rv_followup = Utils.findRequiredViewAsType(source, R.id.rv_followup, "field 'rv_followup'", RecyclerView.class);
    target.rv_date = Utils.findRequiredViewAsType(source, R.id.rv_date, "field 'rv_date'", RecyclerView.class);
    target.rv_activity_status = Utils.findRequiredViewAsType(source, R.id.rv_activity_status, "field 'rv_activity_status'", RecyclerView.class);
    target.rv_assigned_to = Utils.findRequiredViewAsType(source, R.id.rv_assigned_to, "field 'rv_assigned_to'", RecyclerView.class);
    target.rv_sources = Utils.findRequiredViewAsType(source, R.id.rv_sources, "field 'rv_sources'", RecyclerView.class);
    target.rv_class_sub = Utils.findRequiredViewAsType(source, R.id.rv_class_sub, "field 'rv_class_sub'", RecyclerView.class);
    target.ll_btn_done = Utils.findRequiredViewAsType(source, R.id.ll_btn_done, "field 'll_btn_done'", LinearLayout.class);
    target.tv_class_sub = Utils.findRequiredViewAsType(source, R.id.tv_class_sub, "field 'tv_class_sub'", TextView.class);
    target.tv_sources = Utils.findRequiredViewAsType(source, R.id.tv_sources, "field 'tv_sources'", TextView.class);
    target.tv_assigned_to = Utils.findRequiredViewAsType(source, R.id.tv_assigned_to, "field 'tv_assigned_to'", TextView.class);
    // This view is both a field and a click target, so it is found once, then cast for the field
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_view_more, "field 'tv_view_more' and method 'onViewMoreCLicked'");
    target.tv_view_more = Utils.castView(view, R.id.tv_view_more, "field 'tv_view_more'", TextView.class);
    tvViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewMoreCLicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_view_more_assigned, "field 'tv_view_more_assigned' and method 'onAssignViewMoreCLicked'");
    target.tv_view_more_assigned = Utils.castView(view, R.id.tv_view_more_assigned, "field 'tv_view_more_assigned'", TextView.class);
    assignViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAssignViewMoreCLicked();
      }
    });
    // The Done button is not stored in any activity field; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.b_done, "method 'onDoneClicked'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EnquiryFilterActivity target = this.target;
    // Guards against double unbinding; the reference is cleared first, so any later call hits this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_status = null;
    target.rv_followup = null;
    target.rv_date = null;
    target.rv_activity_status = null;
    target.rv_assigned_to = null;
    target.rv_sources = null;
    target.rv_class_sub = null;
    target.ll_btn_done = null;
    target.tv_class_sub = null;
    target.tv_sources = null;
    target.tv_assigned_to = null;
    target.tv_view_more = null;
    target.tv_view_more_assigned = null;

    // Listeners are removed before the references are dropped, so the views no longer keep the
    // activity reachable through their handlers.
    tvViewMoreView.setOnClickListener(null);
    tvViewMoreView = null;
    assignViewMoreView.setOnClickListener(null);
    assignViewMoreView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
