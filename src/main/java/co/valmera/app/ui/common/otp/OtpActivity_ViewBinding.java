/*
 * Connects OtpActivity to its layout. Each required view is looked up in the source view, cast to
 * its field type and stored on the activity, and clickable views get listeners that call the
 * matching activity methods. Views that have listeners are also kept in this object; views without
 * listeners are only set on the target.
 */
package co.valmera.app.ui.common.otp;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds OtpActivity's views and click handlers in the constructor. unbind() undoes this once.
 */
public class OtpActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind() sets it to null, which also marks the bindings as cleared.
   */
  public OtpActivity target;

  public View etOtpView;

  public View tvInfoView;

  public View resendViaEmailView;

  public View retrySmsView;

  public View retryCallView;

  public View backView;

  public View doneView;

  public OtpActivity_ViewBinding(final OtpActivity target, View source) {
    this.target = target;

    View view;
    // et_otp is both stored in etOtp and given a click listener. The View is kept here so unbind() can
    // remove that listener.
    view = Utils.findRequiredView(source, R.id.et_otp, "field 'etOtp' and method 'onOtpEditTextClicked'");
    // findRequiredView and castView throw if the id is missing or the view has another type; the
    // description string names the field or method in that error.
    target.etOtp = Utils.castView(view, R.id.et_otp, "field 'etOtp'", EditText.class);
    etOtpView = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after one it has just
    // handled, so a fast double tap reaches the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOtpEditTextClicked();
      }
    });
    // Views without click methods are read with findRequiredViewAsType and are not kept in this
    // object.
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.otp_text_layout, "field 'etTitle'", TextView.class);
    target.textViewSecCounter = Utils.findRequiredViewAsType(source, R.id.textViewSecCounter, "field 'textViewSecCounter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_info, "field 'tvInfo' and method 'oninfoClick'");
    target.tvInfo = Utils.castView(view, R.id.tv_info, "field 'tvInfo'", TextView.class);
    tvInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.oninfoClick();
      }
    });
    target.ll_resend = Utils.findRequiredViewAsType(source, R.id.ll_resend, "field 'll_resend'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_resend_via_email, "field 'll_resend_via_email' and method 'onResendEmailClicked'");
    target.ll_resend_via_email = Utils.castView(view, R.id.ll_resend_via_email, "field 'll_resend_via_email'", LinearLayout.class);
    resendViaEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResendEmailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_retry_sms, "field 'll_retry_sms' and method 'onRetrySmsClicked'");
    target.ll_retry_sms = Utils.castView(view, R.id.ll_retry_sms, "field 'll_retry_sms'", LinearLayout.class);
    retrySmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetrySmsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_retry_call, "field 'll_retry_call' and method 'onRetryCallClicked'");
    target.ll_retry_call = Utils.castView(view, R.id.ll_retry_call, "field 'll_retry_call'", LinearLayout.class);
    retryCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryCallClicked();
      }
    });
    target.tv_data = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tv_data'", TextView.class);
    // iv_back and b_done have no target field. Only this class keeps them, so unbind() can clear their
    // listeners.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_done, "method 'onSubmitClicked'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OtpActivity target = this.target;
    // Clearing target first makes a second unbind() fail here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the activity's views be released after unbinding.
    target.etOtp = null;
    target.etTitle = null;
    target.textViewSecCounter = null;
    target.tvInfo = null;
    target.ll_resend = null;
    target.ll_resend_via_email = null;
    target.ll_retry_sms = null;
    target.ll_retry_call = null;
    target.tv_data = null;

    // Detaching each listener stops the view from calling back into the activity; the kept
    // reference is then dropped.
    etOtpView.setOnClickListener(null);
    etOtpView = null;
    tvInfoView.setOnClickListener(null);
    tvInfoView = null;
    resendViaEmailView.setOnClickListener(null);
    resendViaEmailView = null;
    retrySmsView.setOnClickListener(null);
    retrySmsView = null;
    retryCallView.setOnClickListener(null);
    retryCallView = null;
    backView.setOnClickListener(null);
    backView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
