/*
 * Connects each annotated field of DashboardFragment to its view in the inflated layout, wires the
 * two profile click targets, and undoes all of this on unbind. The constructor looks up every view
 * by id and assigns it straight into the fragment's public fields, failing at once if an id is
 * missing or the view has the wrong type. iv_dp and tv_profile get debouncing click listeners that
 * call openProfile. Those two views are also kept here so unbind can remove the listeners. unbind
 * may run once per binding and clears both the fragment's fields and the retained views.
 */
package co.valmera.app.ui.tutor.home.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; its null value is how a second unbind call is detected.
   */
  public DashboardFragment target;

  /**
   * Kept only so unbind can remove the click listener that the constructor attached.
   */
  public View ivDpView;

  public View tvProfileView;

  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field if the id is absent or
    // the view is not of the given class, so a layout that drops a view fails here at bind time
    // rather than later in the fragment.
    target.tv_num_batches = Utils.findRequiredViewAsType(source, R.id.tv_num_batches, "field 'tv_num_batches'", TextView.class);
    // Looked up untyped first because the same view serves as both the field and the click target;
    // castView then checks its type before it is assigned.
    view = Utils.findRequiredView(source, R.id.iv_dp, "field 'iv_dp' and method 'openProfile'");
    target.iv_dp = Utils.castView(view, R.id.iv_dp, "field 'iv_dp'", CircularImageView.class);
    ivDpView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after a previous one, so a quick
    // double tap opens the profile only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openProfile();
      }
    });
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_pro = Utils.findRequiredViewAsType(source, R.id.tv_pro, "field 'tv_pro'", TextView.class);
    target.tv_classes_conducted = Utils.findRequiredViewAsType(source, R.id.tv_classes_conducted, "field 'tv_classes_conducted'", TextView.class);
    target.tv_total_classes = Utils.findRequiredViewAsType(source, R.id.tv_total_classes, "field 'tv_total_classes'", TextView.class);
    target.tv_tests_conducted = Utils.findRequiredViewAsType(source, R.id.tv_tests_conducted, "field 'tv_tests_conducted'", TextView.class);
    target.tv_sms_sent = Utils.findRequiredViewAsType(source, R.id.tv_sms_sent, "field 'tv_sms_sent'", TextView.class);
    target.tv_num_coins = Utils.findRequiredViewAsType(source, R.id.tv_num_coins, "field 'tv_num_coins'", TextView.class);
    target.tv_total_students = Utils.findRequiredViewAsType(source, R.id.tv_total_students, "field 'tv_total_students'", TextView.class);
    target.tv_signed_up_students = Utils.findRequiredViewAsType(source, R.id.tv_signed_up_students, "field 'tv_signed_up_students'", TextView.class);
    target.tv_signed_up_students_text = Utils.findRequiredViewAsType(source, R.id.tv_signed_up_students_text, "field 'tv_signed_up_students_text'", TextView.class);
    target.iv_num_coins = Utils.findRequiredViewAsType(source, R.id.iv_num_coins, "field 'iv_num_coins'", ImageView.class);
    target.tv_last_month_coins = Utils.findRequiredViewAsType(source, R.id.tv_last_month_coins, "field 'tv_last_month_coins'", TextView.class);
    target.iv_last_month_coins = Utils.findRequiredViewAsType(source, R.id.iv_last_month_coins, "field 'iv_last_month_coins'", ImageView.class);
    target.tv_projected_coins = Utils.findRequiredViewAsType(source, R.id.tv_projected_coins, "field 'tv_projected_coins'", TextView.class);
    target.iv_projected_coins = Utils.findRequiredViewAsType(source, R.id.iv_projected_coins, "field 'iv_projected_coins'", ImageView.class);
    target.tv_sms_header = Utils.findRequiredViewAsType(source, R.id.tv_sms_header, "field 'tv_sms_header'", TextView.class);
    // Assigned without a type check because the fragment declares layout_sms as a plain View.
    target.layout_sms = Utils.findRequiredView(source, R.id.layout_sms, "field 'layout_sms'");
    target.tv_sms_left = Utils.findRequiredViewAsType(source, R.id.tv_sms_left, "field 'tv_sms_left'", TextView.class);
    target.tv_live_left = Utils.findRequiredViewAsType(source, R.id.tv_live_left, "field 'tv_live_left'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_profile, "field 'tv_profile' and method 'openProfile'");
    target.tv_profile = Utils.castView(view, R.id.tv_profile, "field 'tv_profile'", TextView.class);
    tvProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openProfile();
      }
    });
    target.layout_live = Utils.findRequiredViewAsType(source, R.id.layout_live, "field 'layout_live'", LinearLayout.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // Copying and clearing target first means a repeated call reaches the exception instead of
    // nulling the fields a second time.
    DashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_num_batches = null;
    target.iv_dp = null;
    target.tv_name = null;
    target.tv_pro = null;
    target.tv_classes_conducted = null;
    target.tv_total_classes = null;
    target.tv_tests_conducted = null;
    target.tv_sms_sent = null;
    target.tv_num_coins = null;
    target.tv_total_students = null;
    target.tv_signed_up_students = null;
    target.tv_signed_up_students_text = null;
    target.iv_num_coins = null;
    target.tv_last_month_coins = null;
    target.iv_last_month_coins = null;
    target.tv_projected_coins = null;
    target.iv_projected_coins = null;
    target.tv_sms_header = null;
    target.layout_sms = null;
    target.tv_sms_left = null;
    target.tv_live_left = null;
    target.tv_profile = null;
    target.layout_live = null;
    target.swipe_refresh_layout = null;

    // Removing the listeners stops these views from holding anonymous classes that still reference
    // the fragment.
    ivDpView.setOnClickListener(null);
    ivDpView = null;
    tvProfileView.setOnClickListener(null);
    tvProfileView = null;
  }
}
