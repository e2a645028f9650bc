/*
 * Wires the enquiry details screen's twelve view fields and nine tap handlers to views found in
 * source, and undoes both in unbind. Each lookup is required and throws if the id is missing from
 * the layout, naming the field or method in the message. Click views are stored in clickViews by a
 * fixed index 0 to 8 so unbind can remove their listeners.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

/** Binds EnquiryDetailsActivity's views and tap handlers (what ButterKnife's processor would write). */
public class EnquiryDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private EnquiryDetailsActivity target;

  /**
   * The size must equal the number of click calls. unbind walks the whole array, so an unfilled
   * slot would throw NullPointerException.
   */
  private final View[] clickViews = new View[9];

  public EnquiryDetailsActivity_ViewBinding(final EnquiryDetailsActivity target, View source) {
    this.target = target;
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_subject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'tv_subject'", TextView.class);
    target.tv_source = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tv_source'", TextView.class);
    target.tv_dot = Utils.findRequiredViewAsType(source, R.id.tv_dot, "field 'tv_dot'", TextView.class);
    target.tv_mobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tv_mobile'", TextView.class);
    target.tv_lead = Utils.findRequiredViewAsType(source, R.id.tv_lead, "field 'tv_lead'", TextView.class);
    target.tv_notes = Utils.findRequiredViewAsType(source, R.id.tv_notes, "field 'tv_notes'", TextView.class);
    target.civ_enquiry_status = Utils.findRequiredViewAsType(source, R.id.civ_enquiry_status, "field 'civ_enquiry_status'", CircularImageView.class);
    target.tv_enquiry_status = Utils.findRequiredViewAsType(source, R.id.tv_enquiry_status, "field 'tv_enquiry_status'", TextView.class);
    target.rv_activities = Utils.findRequiredViewAsType(source, R.id.rv_activities, "field 'rv_activities'", RecyclerView.class);
    target.ll_enquiry_batchdata = Utils.findRequiredViewAsType(source, R.id.ll_enquiry_batchdata, "field 'll_enquiry_batchdata'", LinearLayout.class);
    target.tv_enquiry_batchdata = Utils.findRequiredViewAsType(source, R.id.tv_enquiry_batchdata, "field 'tv_enquiry_batchdata'", TextView.class);
    // Each handler is a method reference bound to this target, so the listener holds the screen
    // until unbind removes it.
    click(0, source, R.id.tv_sms_enquiry, "onSmsEnquiryClicked", target::onSmsEnquiryClicked);
    click(1, source, R.id.tv_call_enquiry, "onContactEnquiryClicked", target::onContactEnquiryClicked);
    click(2, source, R.id.tv_add_demo_activity, "addDemoActivityClicked", target::addDemoActivityClicked);
    click(3, source, R.id.tv_add_call_activity, "addCallActivityClicked", target::addCallActivityClicked);
    click(4, source, R.id.tv_add_counselling_activity, "addCounsellingActivityClicked", target::addCounsellingActivityClicked);
    click(5, source, R.id.tv_add_student, "onAddToBatchClicked", target::onAddToBatchClicked);
    click(6, source, R.id.tv_enquiry_history, "onEnquiryHistoryClicked", target::onEnquiryHistoryClicked);
    click(7, source, R.id.ll_edit_status, "onEditStatusClicked", target::onEditStatusClicked);
    click(8, source, R.id.tv_edit, "onEditEnquiryClicked", target::onEditEnquiryClicked);
  }

  private void click(int index, View source, int id, String method, Runnable handler) {
    // The message names the handler method, so a missing view reports which method could not be
    // bound.
    View view = Utils.findRequiredView(source, id, "method '" + method + "'");
    clickViews[index] = view;
    // DebouncingOnClickListener ignores a rapid second tap, so a double tap does not run a handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        handler.run();
      }
    });
  }

  @Override
  public void unbind() {
    EnquiryDetailsActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tv_subject = null;
    target.tv_source = null;
    target.tv_dot = null;
    target.tv_mobile = null;
    target.tv_lead = null;
    target.tv_notes = null;
    target.civ_enquiry_status = null;
    target.tv_enquiry_status = null;
    target.rv_activities = null;
    target.ll_enquiry_batchdata = null;
    target.tv_enquiry_batchdata = null;
    // Clearing each listener drops its reference to the target, and nulling the slot releases the
    // view.
    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
