/*
 * Binds an EnquiryDetailsFragment to its layout: the constructor looks up each required child of
 * the given root view, stores it in the fragment's fields, and attaches debounced click listeners
 * that forward taps to the fragment's handler methods. The eight View fields keep the clickable
 * views so unbind can detach those listeners later. The constructor must run first. Unbind then
 * nulls every fragment field and listener once, and a second unbind call throws
 * IllegalStateException.
 */
package co.valmera.app.ui.tutor.enquiry.enterdetails;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.ui.custom.NoDefaultSpinner;
import co.valmera.gca.R;

public class EnquiryDetailsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled here; unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  public EnquiryDetailsFragment target;

  /**
   * Used only to remove the contact-picker icon's click listener in unbind; the seven View fields
   * below serve the same purpose for their views.
   */
  public View pickContactView;

  public View selectSourceView;

  public View selectDateView;

  public View doneView;

  public View addLeadView;

  public View enquiryDateView;

  public View selectEnquiryView;

  public View selectFollowUpView;

  /**
   * Butter Knife's required-view helpers throw if an id is absent from source or the view is not
   * the expected class, so a layout missing any of these ids fails at bind time rather than
   * leaving a null field. The description strings only feed those error messages.
   */
  public EnquiryDetailsFragment_ViewBinding(final EnquiryDetailsFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that needs both a field and a click listener: it is
    // found once, cast for the field and kept in a View field.
    View view;
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_pick_contact, "field 'iv_pick_contact' and method 'onPickContactClicked'");
    target.iv_pick_contact = Utils.castView(view, R.id.iv_pick_contact, "field 'iv_pick_contact'", ImageView.class);
    pickContactView = view;
    // The anonymous listener captures the final target parameter, so the view holds a reference to
    // the fragment until unbind clears it. DebouncingOnClickListener ignores a click that lands
    // before the previous debounced click has been processed, so a quick double tap runs
    // onPickContactClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPickContactClicked();
      }
    });
    target.et_subject = Utils.findRequiredViewAsType(source, R.id.et_subject, "field 'et_subject'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_select_source, "field 'tv_select_source' and method 'onSelectSourceClicked'");
    target.tv_select_source = Utils.castView(view, R.id.tv_select_source, "field 'tv_select_source'", TextView.class);
    selectSourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectSourceClicked();
      }
    });
    // Both spinners are bound as plain fields; no listener is attached to them here.
    target.spinner_source = Utils.findRequiredViewAsType(source, R.id.spinner_source, "field 'spinner_source'", NoDefaultSpinner.class);
    target.spinner_followup_type = Utils.findRequiredViewAsType(source, R.id.spinner_followup_type, "field 'spinner_followup_type'", NoDefaultSpinner.class);
    view = Utils.findRequiredView(source, R.id.tv_select_date, "field 'tv_select_date' and method 'onSelectDateTimeClicked'");
    target.tv_select_date = Utils.castView(view, R.id.tv_select_date, "field 'tv_select_date'", TextView.class);
    selectDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectDateTimeClicked();
      }
    });
    target.spinner_enquiry_status = Utils.findRequiredViewAsType(source, R.id.spinner_enquiry_status, "field 'spinner_enquiry_status'", NoDefaultSpinner.class);
    target.et_notes = Utils.findRequiredViewAsType(source, R.id.et_notes, "field 'et_notes'", EditText.class);
    view = Utils.findRequiredView(source, R.id.b_done, "field 'b_done' and method 'onDoneClicked'");
    target.b_done = Utils.castView(view, R.id.b_done, "field 'b_done'", Button.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClicked();
      }
    });
    // The field name tv_lead differs from its layout id tv_lead_name; renaming the id means
    // changing this lookup too.
    target.tv_lead = Utils.findRequiredViewAsType(source, R.id.tv_lead_name, "field 'tv_lead'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_lead, "field 'iv_add_lead' and method 'onAssignLeadClick'");
    target.iv_add_lead = Utils.castView(view, R.id.iv_add_lead, "field 'iv_add_lead'", ImageView.class);
    addLeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAssignLeadClick();
      }
    });
    target.tv_select_followup_type = Utils.findRequiredViewAsType(source, R.id.tv_select_followup_type, "field 'tv_select_followup_type'", TextView.class);
    target.tv_select_followup_date = Utils.findRequiredViewAsType(source, R.id.tv_select_followup_date, "field 'tv_select_followup_date'", TextView.class);
    target.tv_select_enquiry_status = Utils.findRequiredViewAsType(source, R.id.tv_select_enquiry_status, "field 'tv_select_enquiry_status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_enquiry_date, "field 'tv_enquiry_date' and method 'onSelectEnquiryDateClicked'");
    target.tv_enquiry_date = Utils.castView(view, R.id.tv_enquiry_date, "field 'tv_enquiry_date'", TextView.class);
    enquiryDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectEnquiryDateClicked();
      }
    });
    target.tv_send_sms = Utils.findRequiredViewAsType(source, R.id.tv_send_sms, "field 'tv_send_sms'", TextView.class);
    target.cb_send_sms = Utils.findRequiredViewAsType(source, R.id.cb_send_sms, "field 'cb_send_sms'", CheckBox.class);
    // The call below must name the fragment method exactly as written, onSelectEnquiryeClicked;
    // the description string repeats it only for the error message.
    view = Utils.findRequiredView(source, R.id.tv_select_enquiry, "field 'tv_select_enquiry' and method 'onSelectEnquiryeClicked'");
    target.tv_select_enquiry = Utils.castView(view, R.id.tv_select_enquiry, "field 'tv_select_enquiry'", TextView.class);
    selectEnquiryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectEnquiryeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_follow_up, "field 'tv_select_follow_up' and method 'onSelectFollowClicked'");
    target.tv_select_follow_up = Utils.castView(view, R.id.tv_select_follow_up, "field 'tv_select_follow_up'", TextView.class);
    selectFollowUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectFollowClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is nulled, so the lines below can still clear the
    // fragment's fields.
    EnquiryDetailsFragment target = this.target;
    // Because this.target is nulled right after this check, any later call fails here before
    // touching a view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields leaves the fragment with no references to the bound views.
    target.et_name = null;
    target.et_phone = null;
    target.iv_pick_contact = null;
    target.et_subject = null;
    target.tv_select_source = null;
    target.spinner_source = null;
    target.spinner_followup_type = null;
    target.tv_select_date = null;
    target.spinner_enquiry_status = null;
    target.et_notes = null;
    target.b_done = null;
    target.tv_lead = null;
    target.iv_add_lead = null;
    target.tv_select_followup_type = null;
    target.tv_select_followup_date = null;
    target.tv_select_enquiry_status = null;
    target.tv_enquiry_date = null;
    target.tv_send_sms = null;
    target.cb_send_sms = null;
    target.tv_select_enquiry = null;
    target.tv_select_follow_up = null;

    // Removing each listener breaks the view-to-fragment reference held by its closure. These
    // fields are dereferenced without null checks, which works only if the constructor ran to
    // completion.
    pickContactView.setOnClickListener(null);
    pickContactView = null;
    selectSourceView.setOnClickListener(null);
    selectSourceView = null;
    selectDateView.setOnClickListener(null);
    selectDateView = null;
    doneView.setOnClickListener(null);
    doneView = null;
    addLeadView.setOnClickListener(null);
    addLeadView = null;
    enquiryDateView.setOnClickListener(null);
    enquiryDateView = null;
    selectEnquiryView.setOnClickListener(null);
    selectEnquiryView = null;
    selectFollowUpView.setOnClickListener(null);
    selectFollowUpView = null;
  }
}
