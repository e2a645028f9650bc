/*
 * Connects a PaymentsActivity to its layout. The constructor finds the toolbar, tab layout, pager,
 * tutor card, avatar, name and help-video views in source, stores them on the activity, and routes
 * taps on the tutor card to onCaretakerCardClicked. unbind nulls every bound field and removes the
 * card's click listener. It can run only once, since the first call clears target.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.tabs.TabLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaymentsActivity_ViewBinding implements Unbinder {
    public PaymentsActivity target;

    /**
     * Kept so unbind can detach the click listener from the tutor card.
     */
    public View viewCvTutors;

    public PaymentsActivity_ViewBinding(final PaymentsActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tabLayoutPayments = Utils.findRequiredViewAsType(source, R.id.tab_layout_payments, "field 'tabLayoutPayments'", TabLayout.class);
        target.viewPagerPayments = Utils.findRequiredViewAsType(source, R.id.view_pager_payments, "field 'viewPagerPayments'", ViewPager.class);
        // The card is fetched as a plain View first so the same reference can take the click
        // listener and then be cast to CardView.
        view = Utils.findRequiredView(source, R.id.cv_tutors, "field 'cv_tutors' and method 'onCaretakerCardClicked'");
        target.cv_tutors = Utils.castView(view, R.id.cv_tutors, "field 'cv_tutors'", CardView.class);
        viewCvTutors = view;
        // DebouncingOnClickListener drops a repeat tap that arrives before the first is handled,
        // so a quick double tap opens the sheet once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCaretakerCardClicked();
            }
        });
        target.iv_dp = Utils.findRequiredViewAsType(source, R.id.iv_dp, "field 'iv_dp'", CircularImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PaymentsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tabLayoutPayments = null;
        target.viewPagerPayments = null;
        target.cv_tutors = null;
        target.iv_dp = null;
        target.tv_name = null;
        target.ll_help_videos = null;

        // Removing the listener drops the callback that holds the activity through the captured
        // target.
        viewCvTutors.setOnClickListener(null);
        viewCvTutors = null;
    }
}
