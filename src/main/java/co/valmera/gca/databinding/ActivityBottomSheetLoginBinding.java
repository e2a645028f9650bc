/*
 * Binds activity_bottom_sheet_login in two steps: inflate creates the view tree and optionally
 * adds it to a parent. bind then looks up the close button, hide-keyboard text and view pager and
 * builds the immutable binding.
 */
package co.valmera.gca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/activity_bottom_sheet_login.xml (no generator in this build): one field per view the code uses.
 */
public final class ActivityBottomSheetLoginBinding {

    private final LinearLayout rootView;

    public final ImageView closeButton;
    public final TextView hideKeyboardButton;
    public final ViewPager loginViewPager;

    private ActivityBottomSheetLoginBinding(
            LinearLayout rootView,
            ImageView closeButton,
            TextView hideKeyboardButton,
            ViewPager loginViewPager) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.hideKeyboardButton = hideKeyboardButton;
        this.loginViewPager = loginViewPager;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityBottomSheetLoginBinding inflate(LayoutInflater inflater) {
        // No parent and no attach, so the caller places getRoot itself.
        return inflate(inflater, null, false);
    }

    public static ActivityBottomSheetLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, if given, is passed so the inflater can build layout params from the root's
        // layout_ attributes. Attaching happens afterwards through addView, which throws
        // NullPointerException when attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.activity_bottom_sheet_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * All three lookups run before the constructor; the root is cast to LinearLayout, so a
     * different root element fails with ClassCastException.
     */
    public static ActivityBottomSheetLoginBinding bind(View rootView) {
        ImageView closeButton = find(rootView, R.id.close_button, "close_button");
        TextView hideKeyboardButton = find(rootView, R.id.hide_keyboard_button, "hide_keyboard_button");
        ViewPager loginViewPager = find(rootView, R.id.login_view_pager, "login_view_pager");
        return new ActivityBottomSheetLoginBinding(
                (LinearLayout) rootView,
                closeButton,
                hideKeyboardButton,
                loginViewPager);
    }

    /**
     * Uses the passed name in the message instead of a resource lookup, so keep each name equal to
     * its id when renaming.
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
