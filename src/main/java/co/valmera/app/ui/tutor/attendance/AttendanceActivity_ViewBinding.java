/*
 * Connects an AttendanceActivity to the views of its layout and routes their clicks to the
 * activity's handler methods. The constructor looks up each view by resource id in the given
 * source view, casts it to the field's type and stores it in the activity. For the five clickable
 * views it also keeps the view in a field of this binding. unbind reverses that work: it nulls the
 * activity's view fields, then removes the click listeners through the kept views, and it may run
 * only once.
 */
package co.valmera.app.ui.tutor.attendance;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AttendanceActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the views; unbind sets this to null, which is how a second unbind call is
   * detected and rejected.
   */
  public AttendanceActivity target;

  /**
   * Clickable views are kept here, apart from the activity's fields, so unbind can still reach
   * them to detach their listeners.
   */
  public View viewLayoutSearch;

  public View viewButtonAttendance;

  public View viewAddTopic;

  public View viewTopic;

  public View viewTopName;

  /**
   * Each required lookup throws if the id is missing from source, and the quoted description names
   * the field or method in that error, so the layout must contain every id used below.
   */
  public AttendanceActivity_ViewBinding(final AttendanceActivity target, View source) {
    this.target = target;

    View view;
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
    // layout_search is fetched once as a plain View and then cast, so one object serves both as
    // the activity field and as the listener holder.
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    viewLayoutSearch = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a fast double
    // tap reaches onSearchClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clicked) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_attendance, "field 'button_attendance' and method 'onMarkUpdateClicked'");
    target.button_attendance = Utils.castView(view, R.id.button_attendance, "field 'button_attendance'", Button.class);
    viewButtonAttendance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clicked) {
        target.onMarkUpdateClicked();
      }
    });
    // Both tv_add_topic and ll_topic call onAddTopicClicked, so tapping the label or its
    // surrounding layout has the same effect.
    view = Utils.findRequiredView(source, R.id.tv_add_topic, "field 'tv_add_topic' and method 'onAddTopicClicked'");
    target.tv_add_topic = Utils.castView(view, R.id.tv_add_topic, "field 'tv_add_topic'", TextView.class);
    viewAddTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clicked) {
        target.onAddTopicClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_topic, "field 'll_topic' and method 'onAddTopicClicked'");
    target.ll_topic = Utils.castView(view, R.id.ll_topic, "field 'll_topic'", LinearLayout.class);
    viewTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clicked) {
        target.onAddTopicClicked();
      }
    });
    target.tv_topic_label = Utils.findRequiredViewAsType(source, R.id.tv_topic_label, "field 'tv_topic_label'", TextView.class);
    target.tv_topic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tv_topic'", TextView.class);
    target.tv_rating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tv_rating'", TextView.class);
    target.tv_batch_name = Utils.findRequiredViewAsType(source, R.id.tv_batch_name, "field 'tv_batch_name'", TextView.class);
    target.tv_students_total = Utils.findRequiredViewAsType(source, R.id.tv_students_total, "field 'tv_students_total'", TextView.class);
    target.tv_students = Utils.findRequiredViewAsType(source, R.id.tv_students, "field 'tv_students'", TextView.class);
    target.iv_rating = Utils.findRequiredViewAsType(source, R.id.iv_rating, "field 'iv_rating'", ImageView.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.ll_data = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'll_data'", LinearLayout.class);
    target.iv_down_icon = Utils.findRequiredViewAsType(source, R.id.iv_down_icon, "field 'iv_down_icon'", ImageView.class);
    // ll_top_name is bound only for its click and has no activity field; viewTopName is the only
    // reference unbind has to it.
    view = Utils.findRequiredView(source, R.id.ll_top_name, "method 'switchHeaderVisibilty'");
    viewTopName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_clicked) {
        target.switchHeaderVisibilty();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first makes a repeat call fail with
    // IllegalStateException before any view is touched again.
    AttendanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.button_attendance = null;
    target.tv_add_topic = null;
    target.ll_topic = null;
    target.tv_topic_label = null;
    target.tv_topic = null;
    target.tv_rating = null;
    target.tv_batch_name = null;
    target.tv_students_total = null;
    target.tv_students = null;
    target.iv_rating = null;
    target.ll_help_videos = null;
    target.ll_data = null;
    target.iv_down_icon = null;

    // Listeners are removed through the kept views because the activity fields were just nulled;
    // this releases the anonymous listeners, which hold the activity.
    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;
    viewButtonAttendance.setOnClickListener(null);
    viewButtonAttendance = null;
    viewAddTopic.setOnClickListener(null);
    viewAddTopic = null;
    viewTopic.setOnClickListener(null);
    viewTopic = null;
    viewTopName.setOnClickListener(null);
    viewTopName = null;
  }
}
