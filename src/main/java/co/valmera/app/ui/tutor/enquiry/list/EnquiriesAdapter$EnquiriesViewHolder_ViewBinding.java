/*
 * Wires an EnquiriesViewHolder to its item layout. The constructor looks up each required child
 * view in source by id, casts it and stores it in the holder's fields. It also attaches debounced
 * click listeners to four views, which forward taps to the holder's click methods. Those four
 * views are kept in this object's own fields so unbind can later detach their listeners. unbind
 * clears the holder's view fields and the listeners, and works once per binding: a second call
 * finds target already null and throws.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EnquiriesAdapter$EnquiriesViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills in; unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  public EnquiriesAdapter.EnquiriesViewHolder target;

  /**
   * Kept only so unbind can remove this view's click listener; the next three fields serve the
   * same purpose for their views.
   */
  public View followupStatusUpdateView;

  public View viewBatchesView;

  public View selectedView;

  public View itemView;

  public EnquiriesAdapter$EnquiriesViewHolder_ViewBinding(final EnquiriesAdapter.EnquiriesViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is absent from
    // source, so a layout missing any of these ids cannot be bound.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_enquiry_status = Utils.findRequiredViewAsType(source, R.id.tv_enquiry_status, "field 'tv_enquiry_status'", TextView.class);
    target.civ_enquiry_status = Utils.findRequiredViewAsType(source, R.id.civ_enquiry_status, "field 'civ_enquiry_status'", CircularImageView.class);
    target.tv_subject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'tv_subject'", TextView.class);
    // The lookup and the cast are split so that the same view can be stored on the holder, kept
    // here, and given a listener; the description names both the field and the click method it
    // serves.
    view = Utils.findRequiredView(source, R.id.tv_followup_status_update, "field 'tv_followup_status_update' and method 'onUpdateFollowupStatusClicked'");
    target.tv_followup_status_update = Utils.castView(view, R.id.tv_followup_status_update, "field 'tv_followup_status_update'", TextView.class);
    followupStatusUpdateView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the previous
    // click's reset has run on the main thread, so a quick double tap reaches the holder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpdateFollowupStatusClicked();
      }
    });
    target.tv_date_time = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tv_date_time'", TextView.class);
    target.tv_followup_type = Utils.findRequiredViewAsType(source, R.id.tv_followup_type, "field 'tv_followup_type'", TextView.class);
    target.view_divider = Utils.findRequiredView(source, R.id.view_divider, "field 'view_divider'");
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    view = Utils.findRequiredView(source, R.id.tv_view_batches, "field 'tv_view_batches' and method 'onViewBatchesClicked'");
    target.tv_view_batches = Utils.castView(view, R.id.tv_view_batches, "field 'tv_view_batches'", TextView.class);
    viewBatchesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewBatchesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_selected, "field 'rl_selected' and method 'onSelectionClicked'");
    target.rl_selected = Utils.castView(view, R.id.rl_selected, "field 'rl_selected'", RelativeLayout.class);
    selectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectionClicked();
      }
    });
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
    target.v_enquiry_divider = Utils.findRequiredView(source, R.id.v_enquiry_divider, "field 'v_enquiry_divider'");
    // ll_item is not stored on the holder; only its listener is attached, and itemView keeps the
    // reference that unbind needs.
    view = Utils.findRequiredView(source, R.id.ll_item, "method 'onEnquiryClicked'");
    itemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnquiryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EnquiriesAdapter.EnquiriesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later unbind call on this binding fails fast at the check above.
    this.target = null;

    target.tv_name = null;
    target.tv_enquiry_status = null;
    target.civ_enquiry_status = null;
    target.tv_subject = null;
    target.tv_followup_status_update = null;
    target.tv_date_time = null;
    target.tv_followup_type = null;
    target.view_divider = null;
    target.common_layout_footer = null;
    target.tv_view_batches = null;
    target.rl_selected = null;
    target.ivSelected = null;
    target.v_enquiry_divider = null;

    // Removing the listeners drops their references to the holder, which each anonymous listener
    // captured as target.
    followupStatusUpdateView.setOnClickListener(null);
    followupStatusUpdateView = null;
    viewBatchesView.setOnClickListener(null);
    viewBatchesView = null;
    selectedView.setOnClickListener(null);
    selectedView = null;
    itemView.setOnClickListener(null);
    itemView = null;
  }
}
