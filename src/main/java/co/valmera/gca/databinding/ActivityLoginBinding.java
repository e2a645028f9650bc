/*
 * Binds activity_login: bind looks up twelve views, from the ViewPager2 and TabLayout to the
 * number entry row, continue button and guest-login block, and stores them with the LinearLayout
 * root in final fields. Callers either get a fresh tree through inflate or wrap an existing one
 * through bind. Both paths end in the same lookups, so a layout that lacks any listed id cannot
 * produce a binding.
 */
package co.valmera.gca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/activity_login.xml (no generator in this build): one field per view the code uses.
 */
public final class ActivityLoginBinding {

    private final LinearLayout rootView;

    public final ViewPager2 viewPager2;
    public final TabLayout tabLayout;
    public final TextView tvLoginHeading;
    public final TextView tvEnterNumberEmail;
    public final LinearLayout llEnterNo;
    public final TextView tvCcInitial;
    /**
     * Typed as plain View, so the divider id may be any view class.
     */
    public final View divider;
    public final EditText etMobile;
    public final Button btnContinue;
    public final ConstraintLayout clGuestLogin;
    public final TextView tvLoginAsDifferentUser;
    public final TextView tvGuestLogin;

    /**
     * Private: instances come only from bind, which has already checked every view.
     */
    private ActivityLoginBinding(
            LinearLayout rootView,
            ViewPager2 viewPager2,
            TabLayout tabLayout,
            TextView tvLoginHeading,
            TextView tvEnterNumberEmail,
            LinearLayout llEnterNo,
            TextView tvCcInitial,
            View divider,
            EditText etMobile,
            Button btnContinue,
            ConstraintLayout clGuestLogin,
            TextView tvLoginAsDifferentUser,
            TextView tvGuestLogin) {
        this.rootView = rootView;
        this.viewPager2 = viewPager2;
        this.tabLayout = tabLayout;
        this.tvLoginHeading = tvLoginHeading;
        this.tvEnterNumberEmail = tvEnterNumberEmail;
        this.llEnterNo = llEnterNo;
        this.tvCcInitial = tvCcInitial;
        this.divider = divider;
        this.etMobile = etMobile;
        this.btnContinue = btnContinue;
        this.clGuestLogin = clGuestLogin;
        this.tvLoginAsDifferentUser = tvLoginAsDifferentUser;
        this.tvGuestLogin = tvGuestLogin;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Convenience form with no parent; the root then gets no layout params from its XML until
        // it is attached.
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent is handled here by addView rather than by the inflater, so the root becomes
     * the last child of parent; with attachToParent true, a null parent throws
     * NullPointerException.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View rootView) {
        // Lookups run in field order, and the first missing id stops binding: a layout without
        // btn_continue throws "Missing required view with ID: btn_continue" before later views are
        // checked.
        ViewPager2 viewPager2 = find(rootView, R.id.view_pager2, "view_pager2");
        TabLayout tabLayout = find(rootView, R.id.tab_layout, "tab_layout");
        TextView tvLoginHeading = find(rootView, R.id.tv_login_heading, "tv_login_heading");
        TextView tvEnterNumberEmail = find(rootView, R.id.tv_enter_number_email, "tv_enter_number_email");
        LinearLayout llEnterNo = find(rootView, R.id.ll_enter_no, "ll_enter_no");
        TextView tvCcInitial = find(rootView, R.id.tv_cc_initial, "tv_cc_initial");
        View divider = find(rootView, R.id.divider, "divider");
        // The unchecked cast in find is checked here on assignment: if et_mobile were a plain
        // TextView, this line would throw ClassCastException.
        EditText etMobile = find(rootView, R.id.et_mobile, "et_mobile");
        Button btnContinue = find(rootView, R.id.btn_continue, "btn_continue");
        ConstraintLayout clGuestLogin = find(rootView, R.id.cl_guest_login, "cl_guest_login");
        TextView tvLoginAsDifferentUser = find(rootView, R.id.tv_login_as_different_user, "tv_login_as_different_user");
        TextView tvGuestLogin = find(rootView, R.id.tv_guest_login, "tv_guest_login");
        // The layout's root element must be a LinearLayout, or the cast passed to the constructor
        // throws.
        return new ActivityLoginBinding(
                (LinearLayout) rootView,
                viewPager2,
                tabLayout,
                tvLoginHeading,
                tvEnterNumberEmail,
                llEnterNo,
                tvCcInitial,
                divider,
                etMobile,
                btnContinue,
                clGuestLogin,
                tvLoginAsDifferentUser,
                tvGuestLogin);
    }

    /**
     * Searches rootView and its descendants; the name argument only shapes the error text.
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
