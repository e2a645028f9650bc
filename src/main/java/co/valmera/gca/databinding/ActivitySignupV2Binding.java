/*
 * Binds activity_signup_v2, whose root is a ScrollView. bind finds eighteen views: the back button
 * and titles, the name, email and mobile inputs with their error texts, the parent sign-up switch
 * with its info icon, and the next button. The private constructor stores them. A binding exists
 * only when every lookup succeeds, so code holding one can use any field without null checks.
 */
package co.valmera.gca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/activity_signup_v2.xml (no generator in this build): one field per view the code uses.
 */
public final class ActivitySignupV2Binding {

    /**
     * Kept as ScrollView, so getRoot returns that type and callers can scroll without casting.
     */
    private final ScrollView rootView;

    public final ImageView ivBack;
    public final TextView tvTitle;
    public final TextView tvSubTitle;
    public final TextView tvLoggingMessage;
    public final LinearLayout nameContainer;
    public final EditText etName;
    public final TextView tvErrorName;
    public final LinearLayout llEmail;
    public final EditText etEmail;
    public final TextView tvErrorEmail;
    public final ConstraintLayout clMobileNO;
    public final TextView tvCountryCode;
    public final EditText etMobileNo;
    public final TextView tvErrorPhone;
    public final LinearLayout parentGroup;
    /**
     * The layout's sc_sign_up_as_parent element must be a SwitchCompat or a subclass, or bind
     * throws ClassCastException.
     */
    public final SwitchCompat scSignUpAsParent;
    public final ImageView ivParentInfo;
    public final Button btnNext;

    private ActivitySignupV2Binding(
            ScrollView rootView,
            ImageView ivBack,
            TextView tvTitle,
            TextView tvSubTitle,
            TextView tvLoggingMessage,
            LinearLayout nameContainer,
            EditText etName,
            TextView tvErrorName,
            LinearLayout llEmail,
            EditText etEmail,
            TextView tvErrorEmail,
            ConstraintLayout clMobileNO,
            TextView tvCountryCode,
            EditText etMobileNo,
            TextView tvErrorPhone,
            LinearLayout parentGroup,
            SwitchCompat scSignUpAsParent,
            ImageView ivParentInfo,
            Button btnNext) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.tvTitle = tvTitle;
        this.tvSubTitle = tvSubTitle;
        this.tvLoggingMessage = tvLoggingMessage;
        this.nameContainer = nameContainer;
        this.etName = etName;
        this.tvErrorName = tvErrorName;
        this.llEmail = llEmail;
        this.etEmail = etEmail;
        this.tvErrorEmail = tvErrorEmail;
        this.clMobileNO = clMobileNO;
        this.tvCountryCode = tvCountryCode;
        this.etMobileNo = etMobileNo;
        this.tvErrorPhone = tvErrorPhone;
        this.parentGroup = parentGroup;
        this.scSignUpAsParent = scSignUpAsParent;
        this.ivParentInfo = ivParentInfo;
        this.btnNext = btnNext;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivitySignupV2Binding inflate(LayoutInflater inflater) {
        // Same as inflate with a null parent and no attach; the root's layout_ attributes are then
        // not applied.
        return inflate(inflater, null, false);
    }

    public static ActivitySignupV2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Here parent only supplies layout params; the inflater never attaches, and the addView
        // below does it instead when asked.
        View root = inflater.inflate(R.layout.activity_signup_v2, parent, false);
        // With attachToParent true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySignupV2Binding bind(View rootView) {
        // Each find runs in turn, so the error names only the first missing id; removing
        // tv_error_phone from the layout gives "Missing required view with ID: tv_error_phone".
        ImageView ivBack = find(rootView, R.id.iv_back, "iv_back");
        TextView tvTitle = find(rootView, R.id.tv_title, "tv_title");
        TextView tvSubTitle = find(rootView, R.id.tv_sub_title, "tv_sub_title");
        TextView tvLoggingMessage = find(rootView, R.id.tv_logging_message, "tv_logging_message");
        LinearLayout nameContainer = find(rootView, R.id.name_container, "name_container");
        EditText etName = find(rootView, R.id.et_name, "et_name");
        TextView tvErrorName = find(rootView, R.id.tv_error_name, "tv_error_name");
        LinearLayout llEmail = find(rootView, R.id.ll_email, "ll_email");
        EditText etEmail = find(rootView, R.id.et_email, "et_email");
        TextView tvErrorEmail = find(rootView, R.id.tv_error_email, "tv_error_email");
        // The id clMobileNO is spelled the same in the R reference and in the message string, so
        // the two must change together.
        ConstraintLayout clMobileNO = find(rootView, R.id.clMobileNO, "clMobileNO");
        TextView tvCountryCode = find(rootView, R.id.tv_country_code, "tv_country_code");
        EditText etMobileNo = find(rootView, R.id.et_mobile_no, "et_mobile_no");
        TextView tvErrorPhone = find(rootView, R.id.tv_error_phone, "tv_error_phone");
        LinearLayout parentGroup = find(rootView, R.id.parent_group, "parent_group");
        SwitchCompat scSignUpAsParent = find(rootView, R.id.sc_sign_up_as_parent, "sc_sign_up_as_parent");
        ImageView ivParentInfo = find(rootView, R.id.iv_parent_info, "iv_parent_info");
        Button btnNext = find(rootView, R.id.btn_next, "btn_next");
        // The root is cast only after all lookups succeed, so a wrong root type surfaces after the
        // view checks, as ClassCastException.
        return new ActivitySignupV2Binding(
                (ScrollView) rootView,
                ivBack,
                tvTitle,
                tvSubTitle,
                tvLoggingMessage,
                nameContainer,
                etName,
                tvErrorName,
                llEmail,
                etEmail,
                tvErrorEmail,
                clMobileNO,
                tvCountryCode,
                etMobileNo,
                tvErrorPhone,
                parentGroup,
                scSignUpAsParent,
                ivParentInfo,
                btnNext);
    }

    /**
     * The name argument is used only for the exception text, never to look anything up.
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
