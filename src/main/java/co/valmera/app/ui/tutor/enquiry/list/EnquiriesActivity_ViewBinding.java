/*
 * Binds an EnquiriesActivity to its view tree in the same way: the constructor resolves each
 * required child of source into the activity's fields and wires five clickable views to activity
 * methods through debounced listeners, keeping those views in its own fields. Unbind clears the
 * activity's fields and the listeners, and can run only once after construction.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class EnquiriesActivity_ViewBinding implements Unbinder {
  /**
   * The activity receiving the bound views; it is null after unbind, which marks the binding as
   * cleared.
   */
  public EnquiriesActivity target;

  /**
   * Holds the card view so unbind can remove its listener; the four View fields below serve the
   * same purpose.
   */
  public View tutorsCardView;

  public View sortTypeView;

  public View filterView;

  public View selectView;

  public View fabEnquiryView;

  /**
   * If any id is missing or any view has the wrong class, the lookup helper throws, so a layout
   * without one of these ids fails as soon as binding starts.
   */
  public EnquiriesActivity_ViewBinding(final EnquiriesActivity target, View source) {
    this.target = target;

    View view;
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    target.rv_enquiries = Utils.findRequiredViewAsType(source, R.id.rv_enquiries, "field 'rv_enquiries'", RecyclerView.class);
    target.tv_no_enquiries = Utils.findRequiredViewAsType(source, R.id.tv_no_enquiries, "field 'tv_no_enquiries'", TextView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    // The card is wired to onCaretakerCardClicked even though its id and field say tutors; the
    // handler name must match the activity method as written.
    view = Utils.findRequiredView(source, R.id.cv_tutors, "field 'cv_tutors' and method 'onCaretakerCardClicked'");
    target.cv_tutors = Utils.castView(view, R.id.cv_tutors, "field 'cv_tutors'", CardView.class);
    tutorsCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCaretakerCardClicked();
      }
    });
    target.iv_dp = Utils.findRequiredViewAsType(source, R.id.iv_dp, "field 'iv_dp'", CircularImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_sort_type, "field 'll_sort_type' and method 'onSortByClicked'");
    target.ll_sort_type = Utils.castView(view, R.id.ll_sort_type, "field 'll_sort_type'", LinearLayout.class);
    sortTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSortByClicked();
      }
    });
    target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
    target.iv_sortType = Utils.findRequiredViewAsType(source, R.id.iv_sortType, "field 'iv_sortType'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_filter, "field 'll_filter' and method 'onFilterClicked'");
    target.ll_filter = Utils.castView(view, R.id.ll_filter, "field 'll_filter'", LinearLayout.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    // Tapping ll_select runs checkSelection; rl_selected and tv_select are bound below as plain
    // fields with no listeners.
    view = Utils.findRequiredView(source, R.id.ll_select, "field 'll_select' and method 'checkSelection'");
    target.ll_select = Utils.castView(view, R.id.ll_select, "field 'll_select'", LinearLayout.class);
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkSelection();
      }
    });
    target.rl_selected = Utils.findRequiredViewAsType(source, R.id.rl_selected, "field 'rl_selected'", RelativeLayout.class);
    target.tv_select = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tv_select'", TextView.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    // The activity has no field for fab_enquiry; only its click is bound. The view is found but
    // never cast, and fabEnquiryView is the only reference kept to it.
    view = Utils.findRequiredView(source, R.id.fab_enquiry, "method 'sendSMSToEnquiries'");
    fabEnquiryView = view;
    // As with the other listeners, this closure holds the final target, so the floating button
    // keeps the activity reachable until unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendSMSToEnquiries();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local so the field can be nulled first, which makes any later unbind call fail
    // the check below.
    EnquiriesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field the constructor set is cleared; the fab has no field, so it needs no entry here.
    target.iv_filter = null;
    target.tv_filter = null;
    target.rv_enquiries = null;
    target.tv_no_enquiries = null;
    target.swipe_refresh_layout = null;
    target.cv_tutors = null;
    target.iv_dp = null;
    target.tv_name = null;
    target.search_view = null;
    target.tv_search = null;
    target.ll_sort_type = null;
    target.tv_sort_type = null;
    target.iv_sortType = null;
    target.ll_filter = null;
    target.ll_select = null;
    target.rl_selected = null;
    target.tv_select = null;
    target.ll_help_videos = null;

    // These five fields are dereferenced without null checks, which works only if the constructor
    // completed.
    tutorsCardView.setOnClickListener(null);
    tutorsCardView = null;
    sortTypeView.setOnClickListener(null);
    sortTypeView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    selectView.setOnClickListener(null);
    selectView = null;
    fabEnquiryView.setOnClickListener(null);
    fabEnquiryView = null;
  }
}
