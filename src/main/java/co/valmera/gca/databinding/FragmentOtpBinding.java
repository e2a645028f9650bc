/*
 * Binds fragment_otp, a LinearLayout holding the heading, prompt, code field, error text, resend
 * and retry texts and a verify row. inflate creates the tree and bind resolves the nine views. Any
 * missing view aborts with NullPointerException, so a binding is always complete.
 */
package co.valmera.gca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/fragment_otp.xml (no generator in this build): one field per view the code uses.
 */
public final class FragmentOtpBinding {

    private final LinearLayout rootView;

    public final TextView tvLoginHeading;
    public final TextView tvEnterNumberEmail;
    public final EditText etEnterOtp;
    public final TextView tvErrorInfo;
    public final TextView tvResendCta;
    public final TextView tvSendAgain;
    /**
     * Declared as TextView, so the iv_or_sign view must be a TextView or a subclass.
     */
    public final TextView ivOrSign;
    public final TextView tvRetryViaCall;
    /**
     * Held as LinearLayout, so ll_verify_otp must be one or a subclass.
     */
    public final LinearLayout llVerifyOtp;

    private FragmentOtpBinding(
            LinearLayout rootView,
            TextView tvLoginHeading,
            TextView tvEnterNumberEmail,
            EditText etEnterOtp,
            TextView tvErrorInfo,
            TextView tvResendCta,
            TextView tvSendAgain,
            TextView ivOrSign,
            TextView tvRetryViaCall,
            LinearLayout llVerifyOtp) {
        this.rootView = rootView;
        this.tvLoginHeading = tvLoginHeading;
        this.tvEnterNumberEmail = tvEnterNumberEmail;
        this.etEnterOtp = etEnterOtp;
        this.tvErrorInfo = tvErrorInfo;
        this.tvResendCta = tvResendCta;
        this.tvSendAgain = tvSendAgain;
        this.ivOrSign = ivOrSign;
        this.tvRetryViaCall = tvRetryViaCall;
        this.llVerifyOtp = llVerifyOtp;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentOtpBinding inflate(LayoutInflater inflater) {
        // A null parent here means the root has no layout params until a caller attaches it.
        return inflate(inflater, null, false);
    }

    public static FragmentOtpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than parent,
        // which bind needs in order to cast it to LinearLayout.
        View root = inflater.inflate(R.layout.fragment_otp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOtpBinding bind(View rootView) {
        // The ids tv_login_heading and tv_enter_number_email also appear in ActivityLoginBinding,
        // but findViewById is scoped to this rootView, so the two layouts do not collide.
        TextView tvLoginHeading = find(rootView, R.id.tv_login_heading, "tv_login_heading");
        TextView tvEnterNumberEmail = find(rootView, R.id.tv_enter_number_email, "tv_enter_number_email");
        EditText etEnterOtp = find(rootView, R.id.et_enter_otp, "et_enter_otp");
        TextView tvErrorInfo = find(rootView, R.id.tv_error_info, "tv_error_info");
        TextView tvResendCta = find(rootView, R.id.tv_resend_cta, "tv_resend_cta");
        TextView tvSendAgain = find(rootView, R.id.tv_send_again, "tv_send_again");
        TextView ivOrSign = find(rootView, R.id.iv_or_sign, "iv_or_sign");
        TextView tvRetryViaCall = find(rootView, R.id.tv_retry_via_call, "tv_retry_via_call");
        LinearLayout llVerifyOtp = find(rootView, R.id.ll_verify_otp, "ll_verify_otp");
        // A root that is not a LinearLayout throws ClassCastException here.
        return new FragmentOtpBinding(
                (LinearLayout) rootView,
                tvLoginHeading,
                tvEnterNumberEmail,
                etEnterOtp,
                tvErrorInfo,
                tvResendCta,
                tvSendAgain,
                ivOrSign,
                tvRetryViaCall,
                llVerifyOtp);
    }

    /**
     * Returns the first matching view in rootView's subtree; if an id appeared twice in this
     * layout, only the first would be bound.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + name);
        }
        return (T) view;
    }
}
