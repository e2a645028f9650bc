/*
 * Connects DrawerBaseActivity's view fields to views found by id under a source view, wires four
 * clickable views to the activity's click handlers, and undoes both in unbind. Every lookup is a
 * required one, so a missing id or a view of the wrong class fails at bind time with a message
 * naming the field. Clicks go through DebouncingOnClickListener, which drops rapid repeat clicks.
 * unbind can run only once; a second call throws IllegalStateException.
 */
package co.valmera.app.ui.common.drawer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class DrawerBaseActivity_ViewBinding implements Unbinder {
    public DrawerBaseActivity target;

    /**
     * These are kept only so that unbind can remove their click listeners. Both share views lead
     * to onShareToFbClicked.
     */
    public View viewChangeStudent;
    public View viewPurchasePremium;
    public View viewShareOnFb;
    public View viewShareOnFbHyperlink;

    @UiThread
    public DrawerBaseActivity_ViewBinding(final DrawerBaseActivity target, View source) {
        this.target = target;

        // Reused for each view that also needs a click listener, so a single lookup supplies both
        // the activity field and the view the listener is set on.
        View view;
        target.civ_dp = Utils.findRequiredViewAsType(source, R.id.civ_dp, "field 'civ_dp'", CircularImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_change_student, "field 'll_change_student' and method 'onChangeChildClicked'");
        target.ll_change_student = Utils.castView(view, R.id.ll_change_student, "field 'll_change_student'", LinearLayout.class);
        viewChangeStudent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeChildClicked();
            }
        });
        target.civ_student_dp = Utils.findRequiredViewAsType(source, R.id.civ_student_dp, "field 'civ_student_dp'", CircularImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_about_user = Utils.findRequiredViewAsType(source, R.id.tv_about_user, "field 'tv_about_user'", TextView.class);
        target.rv_drawer_options = Utils.findRequiredViewAsType(source, R.id.rv_drawer_options, "field 'rv_drawer_options'", RecyclerView.class);
        target.ll_tutor_pro_info = Utils.findRequiredViewAsType(source, R.id.ll_tutor_pro_info, "field 'll_tutor_pro_info'", LinearLayout.class);
        target.tv_renew_date = Utils.findRequiredViewAsType(source, R.id.tv_renew_date, "field 'tv_renew_date'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_purchase_premium, "field 'rl_purchase_premium' and method 'onUpgradeProClicked'");
        target.rl_purchase_premium = Utils.castView(view, R.id.rl_purchase_premium, "field 'rl_purchase_premium'", RelativeLayout.class);
        viewPurchasePremium = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUpgradeProClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_share_on_fb, "field 'rl_share_on_fb' and method 'onShareToFbClicked'");
        target.rl_share_on_fb = Utils.castView(view, R.id.rl_share_on_fb, "field 'rl_share_on_fb'", RelativeLayout.class);
        viewShareOnFb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareToFbClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_share_on_fb_hyperlink, "field 'll_share_on_fb_hyperlink' and method 'onShareToFbClicked'");
        target.ll_share_on_fb_hyperlink = Utils.castView(view, R.id.ll_share_on_fb_hyperlink, "field 'll_share_on_fb_hyperlink'", LinearLayout.class);
        viewShareOnFbHyperlink = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareToFbClicked();
            }
        });
        target.ll_guest_login = Utils.findRequiredViewAsType(source, R.id.ll_guest_login, "field 'll_guest_login'", LinearLayout.class);
        target.btSignUp = Utils.findRequiredViewAsType(source, R.id.bt_signUp, "field 'btSignUp'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target before anything else makes any later unbind call throw instead of
        // clearing the fields a second time.
        DrawerBaseActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After these assignments the activity no longer holds the drawer views, and any drawer
        // method that reads these fields gets null.
        target.civ_dp = null;
        target.ll_change_student = null;
        target.civ_student_dp = null;
        target.tv_name = null;
        target.tv_about_user = null;
        target.rv_drawer_options = null;
        target.ll_tutor_pro_info = null;
        target.tv_renew_date = null;
        target.rl_purchase_premium = null;
        target.rl_share_on_fb = null;
        target.ll_share_on_fb_hyperlink = null;
        target.ll_guest_login = null;
        target.btSignUp = null;

        // The listeners are removed through the views stored here, since the activity's fields
        // have just been set to null.
        viewChangeStudent.setOnClickListener(null);
        viewChangeStudent = null;
        viewPurchasePremium.setOnClickListener(null);
        viewPurchasePremium = null;
        viewShareOnFb.setOnClickListener(null);
        viewShareOnFb = null;
        viewShareOnFbHyperlink.setOnClickListener(null);
        viewShareOnFbHyperlink = null;
    }
}
