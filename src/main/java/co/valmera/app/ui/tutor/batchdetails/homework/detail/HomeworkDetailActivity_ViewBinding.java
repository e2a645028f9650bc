/*
 * Wires the homework detail screen's views into the fields of a HomeworkDetailActivity and routes
 * nine clickable views to its handler methods. The constructor looks each id up under the source
 * view, casts it to the field's type and stores it on the target. Each clickable view is also kept
 * in this binding's own fields, so unbind can later detach its listener. unbind may run only once;
 * afterwards every bound field on the activity is null and none of the nine views calls back into
 * it.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.google.android.material.appbar.AppBarLayout;

public class HomeworkDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields receive the views; unbind resets this to null, which is how a second
   * unbind is detected.
   */
  public HomeworkDetailActivity target;

  /**
   * Same object as target.btn_edit_status, held here so unbind can still remove its listener after
   * the activity's field has been cleared; the other View fields below follow the same pattern for
   * their own clickable views.
   */
  public View editStatusView;

  public View viewDetailsView;

  public View hideDetailsView;

  public View readMoreView;

  public View readLessView;

  public View attachmentViewLessView;

  public View attachmentViewMoreView;

  public View filterView;

  public View searchLayoutView;

  /**
   * source is the root that every id is searched under. Each required lookup throws, naming the
   * field, if the id is absent or the view has another type. A layout change that drops or retypes
   * one of these ids therefore fails when the screen is bound, not when the field is first used.
   */
  public HomeworkDetailActivity_ViewBinding(final HomeworkDetailActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description names both the field and the click method, so a missing id reports which
    // binding needed it.
    view = Utils.findRequiredView(source, R.id.btn_edit_status, "field 'btn_edit_status' and method 'onEditStatusClicked'");
    target.btn_edit_status = Utils.castView(view, R.id.btn_edit_status, "field 'btn_edit_status'", Button.class);
    editStatusView = view;
    // ButterKnife's debouncing listener drops further clicks on any debounced view until its
    // re-enable has run on the main thread, so a quick double tap calls onEditStatusClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditStatusClicked();
      }
    });
    target.tvHomeworkTopic = Utils.findRequiredViewAsType(source, R.id.tvHomeworkTopic, "field 'tvHomeworkTopic'", TextView.class);
    target.tvHomeworkTutor = Utils.findRequiredViewAsType(source, R.id.tvHomeworkTutor, "field 'tvHomeworkTutor'", TextView.class);
    target.tvHomeworkDateTime = Utils.findRequiredViewAsType(source, R.id.tvHomeworkDateTime, "field 'tvHomeworkDateTime'", TextView.class);
    target.tvHomeworkStatus = Utils.findRequiredViewAsType(source, R.id.tvHomeworkStatus, "field 'tvHomeworkStatus'", TextView.class);
    // rlViewDetails and rlHideDetails are separate views with opposite handlers; this binding does
    // not decide which one is visible, so that is up to the activity.
    view = Utils.findRequiredView(source, R.id.rlViewDetails, "field 'rlViewDetails' and method 'onViewDetailsClicked'");
    target.rlViewDetails = Utils.castView(view, R.id.rlViewDetails, "field 'rlViewDetails'", RelativeLayout.class);
    viewDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewDetailsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlHideDetails, "field 'rlHideDetails' and method 'onHideDetailsClicked'");
    target.rlHideDetails = Utils.castView(view, R.id.rlHideDetails, "field 'rlHideDetails'", RelativeLayout.class);
    hideDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHideDetailsClicked();
      }
    });
    target.ll_notes = Utils.findRequiredViewAsType(source, R.id.ll_notes, "field 'll_notes'", LinearLayout.class);
    target.tv_notes = Utils.findRequiredViewAsType(source, R.id.tv_notes, "field 'tv_notes'", TextView.class);
    // tv_read_more and tv_read_less are also a pair with opposite handlers, each bound and
    // listened to on its own.
    view = Utils.findRequiredView(source, R.id.tv_read_more, "field 'tv_read_more' and method 'onReadMoreClicked'");
    target.tv_read_more = Utils.castView(view, R.id.tv_read_more, "field 'tv_read_more'", TextView.class);
    readMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_read_less, "field 'tv_read_less' and method 'onReadLessClicked'");
    target.tv_read_less = Utils.castView(view, R.id.tv_read_less, "field 'tv_read_less'", TextView.class);
    readLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadLessClicked();
      }
    });
    target.llDetails = Utils.findRequiredViewAsType(source, R.id.llDetails, "field 'llDetails'", LinearLayout.class);
    target.ll_attachments = Utils.findRequiredViewAsType(source, R.id.ll_attachments, "field 'll_attachments'", LinearLayout.class);
    target.tv_attachment_heading = Utils.findRequiredViewAsType(source, R.id.tv_attachment_heading, "field 'tv_attachment_heading'", TextView.class);
    // The attachment view-less and view-more labels follow the same pattern, each routed to its
    // own handler on the activity.
    view = Utils.findRequiredView(source, R.id.tv_attachment_view_less, "field 'tv_attachment_view_less' and method 'onAttachmentViewLessClicked'");
    target.tv_attachment_view_less = Utils.castView(view, R.id.tv_attachment_view_less, "field 'tv_attachment_view_less'", TextView.class);
    attachmentViewLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentViewLessClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_attachment_view_more, "field 'tv_attachment_view_more' and method 'onAttachmentViewMoreClicked'");
    target.tv_attachment_view_more = Utils.castView(view, R.id.tv_attachment_view_more, "field 'tv_attachment_view_more'", TextView.class);
    attachmentViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentViewMoreClicked();
      }
    });
    target.tv_students_heading = Utils.findRequiredViewAsType(source, R.id.tv_students_heading, "field 'tv_students_heading'", TextView.class);
    target.rv_attachements = Utils.findRequiredViewAsType(source, R.id.rv_attachements, "field 'rv_attachements'", RecyclerView.class);
    target.rv_hw_status = Utils.findRequiredViewAsType(source, R.id.rv_hw_status, "field 'rv_hw_status'", RecyclerView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    // dot_view is bound as a plain View, so no cast is made and a widget of any type with this id
    // is accepted.
    target.dot_view = Utils.findRequiredView(source, R.id.dot_view, "field 'dot_view'");
    // Clicks on the filter label go to onStatusClicked; iv_filter, bound just above, gets no
    // listener.
    view = Utils.findRequiredView(source, R.id.tvFilter, "field 'tvFilter' and method 'onStatusClicked'");
    target.tvFilter = Utils.castView(view, R.id.tvFilter, "field 'tvFilter'", TextView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatusClicked();
      }
    });
    // The field name horizontalView differs from the layout id view2, so a rename of the id in the
    // layout has to be matched here.
    target.horizontalView = Utils.findRequiredView(source, R.id.view2, "field 'horizontalView'");
    target.tvLateSubmission = Utils.findRequiredViewAsType(source, R.id.tvLateSubmission, "field 'tvLateSubmission'", TextView.class);
    // search_view and tv_search are bound without listeners; among the search views, only
    // layout_search below is made clickable.
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.rl_head = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rl_head'", ConstraintLayout.class);
    target.ll_no_data = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'll_no_data'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    searchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    target.ll_hint = Utils.findRequiredViewAsType(source, R.id.ll_hint, "field 'll_hint'", LinearLayout.class);
    target.ll_edit_status = Utils.findRequiredViewAsType(source, R.id.ll_edit_status, "field 'll_edit_status'", CardView.class);
  }

  @Override
  public void unbind() {
    HomeworkDetailActivity target = this.target;
    // Clearing target before the field resets makes a repeated unbind throw instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the activity's references into the view tree.
    target.toolbar = null;
    target.btn_edit_status = null;
    target.tvHomeworkTopic = null;
    target.tvHomeworkTutor = null;
    target.tvHomeworkDateTime = null;
    target.tvHomeworkStatus = null;
    target.rlViewDetails = null;
    target.rlHideDetails = null;
    target.ll_notes = null;
    target.tv_notes = null;
    target.tv_read_more = null;
    target.tv_read_less = null;
    target.llDetails = null;
    target.ll_attachments = null;
    target.tv_attachment_heading = null;
    target.tv_attachment_view_less = null;
    target.tv_attachment_view_more = null;
    target.tv_students_heading = null;
    target.rv_attachements = null;
    target.rv_hw_status = null;
    target.appBarLayout = null;
    target.iv_filter = null;
    target.dot_view = null;
    target.tvFilter = null;
    target.horizontalView = null;
    target.tvLateSubmission = null;
    target.search_view = null;
    target.tv_search = null;
    target.rl_head = null;
    target.ll_no_data = null;
    target.layout_search = null;
    target.ll_hint = null;
    target.ll_edit_status = null;

    // Listeners are removed through this binding's own references because the activity fields
    // above are already null. Each anonymous listener captures target, so a listener left attached
    // would keep the activity reachable from its view.
    editStatusView.setOnClickListener(null);
    editStatusView = null;
    viewDetailsView.setOnClickListener(null);
    viewDetailsView = null;
    hideDetailsView.setOnClickListener(null);
    hideDetailsView = null;
    readMoreView.setOnClickListener(null);
    readMoreView = null;
    readLessView.setOnClickListener(null);
    readLessView = null;
    attachmentViewLessView.setOnClickListener(null);
    attachmentViewLessView = null;
    attachmentViewMoreView.setOnClickListener(null);
    attachmentViewMoreView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    searchLayoutView.setOnClickListener(null);
    searchLayoutView = null;
  }
}
