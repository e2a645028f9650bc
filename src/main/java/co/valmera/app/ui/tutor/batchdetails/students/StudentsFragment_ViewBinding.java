/*
 * Links StudentsFragment's annotated fields to views in its inflated layout and routes clicks on
 * the two share views to its share methods. The constructor does all the lookups and listener
 * wiring in one pass. unbind reverses that work and can succeed only once.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudentsFragment_ViewBinding implements Unbinder {
  public StudentsFragment target;

  public View shareWhatsappFLView;

  public View fabWPShareView;

  /**
   * Every lookup here is required, so a layout that lacks one of these ids fails at bind time
   * rather than leaving a null field.
   */
  public StudentsFragment_ViewBinding(final StudentsFragment target, View source) {
    this.target = target;

    View view;
    target.search_layout = Utils.findRequiredView(source, R.id.search_layout, "field 'search_layout'");
    target.rv_students = Utils.findRequiredViewAsType(source, R.id.rv_students, "field 'rv_students'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.ll_no_students = Utils.findRequiredViewAsType(source, R.id.ll_no_students, "field 'll_no_students'", LinearLayout.class);
    target.tv_empty_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_msg, "field 'tv_empty_msg'", TextView.class);
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
    target.tvShareWp = Utils.findRequiredViewAsType(source, R.id.tv_share_wp, "field 'tvShareWp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_whatsapp_fl, "field 'shareWhatsappFL' and method 'setShareWhatsappFL'");
    target.shareWhatsappFL = Utils.castView(view, R.id.share_whatsapp_fl, "field 'shareWhatsappFL'", FrameLayout.class);
    shareWhatsappFLView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so one tap cannot start two WhatsApp shares.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setShareWhatsappFL();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_wp_share, "field 'fabWPShare' and method 'setFabWPShare'");
    target.fabWPShare = Utils.castView(view, R.id.fab_wp_share, "field 'fabWPShare'", FloatingActionButton.class);
    fabWPShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setFabWPShare();
      }
    });
  }

  @Override
  public void unbind() {
    StudentsFragment target = this.target;
    // Clearing target first makes any second call to unbind throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_layout = null;
    target.rv_students = null;
    target.progressBar = null;
    target.swipe_refresh_layout = null;
    target.ll_no_students = null;
    target.tv_empty_msg = null;
    target.tv_empty_sub_msg = null;
    target.tvShareWp = null;
    target.shareWhatsappFL = null;
    target.fabWPShare = null;

    // The click listeners are removed so the views no longer keep the fragment reachable after
    // unbinding.
    shareWhatsappFLView.setOnClickListener(null);
    shareWhatsappFLView = null;
    fabWPShareView.setOnClickListener(null);
    fabWPShareView = null;
  }
}
