/*
 * Binds activity_new_onboarding, a LinearLayout with a ViewPager, a CircleIndicator, title and
 * subtitle texts, skip and next texts and a continue button. inflate produces the tree, and bind
 * resolves all seven views before the private constructor stores them. A layout missing any of
 * them therefore yields an exception instead of a binding.
 */
package co.valmera.gca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/activity_new_onboarding.xml (no generator in this build): one field per view the code uses.
 */
public final class OnboardingBinding {

    /**
     * The root type is fixed to LinearLayout by the cast in bind.
     */
    private final LinearLayout rootView;

    public final ViewPager viewPager;
    public final CircleIndicator pageIndicator;
    public final TextView tvTitle;
    public final TextView tvSubTitle;
    public final TextView tvSkip;
    public final TextView tvNext;
    public final Button btnContinue;

    private OnboardingBinding(
            LinearLayout rootView,
            ViewPager viewPager,
            CircleIndicator pageIndicator,
            TextView tvTitle,
            TextView tvSubTitle,
            TextView tvSkip,
            TextView tvNext,
            Button btnContinue) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.pageIndicator = pageIndicator;
        this.tvTitle = tvTitle;
        this.tvSubTitle = tvSubTitle;
        this.tvSkip = tvSkip;
        this.tvNext = tvNext;
        this.btnContinue = btnContinue;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static OnboardingBinding inflate(LayoutInflater inflater) {
        // No parent and no attach; the caller adds getRoot itself.
        return inflate(inflater, null, false);
    }

    public static OnboardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // A parent, when given, only shapes the root's layout params; the actual attach is the
        // addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_new_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OnboardingBinding bind(View rootView) {
        ViewPager viewPager = find(rootView, R.id.view_pager, "view_pager");
        // page_indicator must be a CircleIndicator or a subclass, or bind throws
        // ClassCastException.
        CircleIndicator pageIndicator = find(rootView, R.id.page_indicator, "page_indicator");
        TextView tvTitle = find(rootView, R.id.tv_title, "tv_title");
        TextView tvSubTitle = find(rootView, R.id.tv_sub_title, "tv_sub_title");
        TextView tvSkip = find(rootView, R.id.tv_skip, "tv_skip");
        TextView tvNext = find(rootView, R.id.tv_next, "tv_next");
        // btn_continue and tv_title also appear in other bindings here, but lookups are scoped to
        // rootView, so only this layout's views match.
        Button btnContinue = find(rootView, R.id.btn_continue, "btn_continue");
        return new OnboardingBinding(
                (LinearLayout) rootView,
                viewPager,
                pageIndicator,
                tvTitle,
                tvSubTitle,
                tvSkip,
                tvNext,
                btnContinue);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + name);
        }
        return (T) view;
    }
}
