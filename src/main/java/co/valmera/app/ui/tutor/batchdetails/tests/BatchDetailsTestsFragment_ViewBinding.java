/*
 * Binds the fragment's views from an inflated layout into its fields and wires three clickable
 * views to its handlers, and unbind undoes both. The constructor looks up each id under source in
 * turn, casts it to the field's type and assigns it straight onto the target, so the fragment's
 * fields are usable as soon as the constructor returns. Three of the looked-up views are also kept
 * in this object's own fields, because unbind needs them to detach the click listeners after the
 * target's references are cleared. Construct once with the inflated root, then call unbind at most
 * once.
 */
package co.valmera.app.ui.tutor.batchdetails.tests;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

/**
 * Holds the fragment and the click-wired views between construction and unbind; it is the object a
 * caller keeps in order to release the bindings.
 */
public class BatchDetailsTestsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null and uses that state to reject a
   * second call.
   */
  public BatchDetailsTestsFragment target;

  /**
   * Kept only so unbind can remove the search layout's listener; the fragment's own field for the
   * same view is nulled separately.
   */
  public View viewLayoutSearch;

  public View viewBtnAddTest;

  public View viewButtonAddTestHeader;

  /**
   * Every lookup is required: Utils throws IllegalStateException naming the field or method from
   * the description string when an id is absent under source or its view is not the declared
   * class, so a layout change that drops or retypes one of these ids fails here rather than later
   * with a null field.
   */
  public BatchDetailsTestsFragment_ViewBinding(final BatchDetailsTestsFragment target, View
          source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    viewLayoutSearch = view;
    // DebouncingOnClickListener drops a click that arrives while a previous debounced click is
    // still being handled, so a fast double tap calls onSearchClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.ll_item_batch_test_header = Utils.findRequiredViewAsType(source, R.id.ll_item_batch_test_header, "field 'll_item_batch_test_header'", LinearLayout.class);
    target.rv_tests = Utils.findRequiredViewAsType(source, R.id.rv_tests, "field 'rv_tests'", RecyclerView.class);
    target.rl_tests_present = Utils.findRequiredViewAsType(source, R.id.rl_tests_present, "field 'rl_tests_present'", RelativeLayout.class);
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
    // The add-test button is both stored on the fragment and routed to onAddTestClicked, the same
    // handler the header button uses at the end of the constructor.
    view = Utils.findRequiredView(source, R.id.btn_add_test, "field 'btn_add_test' and method 'onAddTestClicked'");
    target.btn_add_test = Utils.castView(view, R.id.btn_add_test, "field 'btn_add_test'", Button.class);
    viewBtnAddTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTestClicked();
      }
    });
    // No class is passed here, so ll_no_tests receives a plain View with no cast check.
    target.ll_no_tests = Utils.findRequiredView(source, R.id.ll_no_tests, "field 'll_no_tests'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tvRank, "field 'tvRank'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tvPoints, "field 'tvPoints'", TextView.class);
    target.tvScoreboard = Utils.findRequiredViewAsType(source, R.id.tvScoreboard, "field 'tvScoreboard'", TextView.class);
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.ivRank, "field 'ivRank'", ImageView.class);
    target.textRank = Utils.findRequiredViewAsType(source, R.id.textRank, "field 'textRank'", TextView.class);
    target.textPoints = Utils.findRequiredViewAsType(source, R.id.textPoints, "field 'textPoints'", TextView.class);
    target.ivPoints = Utils.findRequiredViewAsType(source, R.id.ivPoints, "field 'ivPoints'", ImageView.class);
    target.rlBackgroundImage = Utils.findRequiredViewAsType(source, R.id.rlBackgroundImage, "field 'rlBackgroundImage'", RelativeLayout.class);
    target.rlWinPoints = Utils.findRequiredViewAsType(source, R.id.rlWinPoints, "field 'rlWinPoints'", RelativeLayout.class);
    target.ivBottomPoints = Utils.findRequiredViewAsType(source, R.id.ivBottomPoints, "field 'ivBottomPoints'", ImageView.class);
    target.tvWinPoints = Utils.findRequiredViewAsType(source, R.id.tvWinPoints, "field 'tvWinPoints'", TextView.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.ivNext, "field 'ivNext'", ImageView.class);
    target.tv_challenges = Utils.findRequiredViewAsType(source, R.id.tv_challenges, "field 'tv_challenges'", TextView.class);
    target.ll_challenges = Utils.findRequiredViewAsType(source, R.id.ll_challenges, "field 'll_challenges'", LinearLayout.class);
    target.ivWinCardPoints = Utils.findRequiredViewAsType(source, R.id.ivWinCardPoints, "field 'ivWinCardPoints'", ImageView.class);
    target.tvWinCardPoints = Utils.findRequiredViewAsType(source, R.id.tvWinCardPoints, "field 'tvWinCardPoints'", TextView.class);
    target.ll_win_card = Utils.findRequiredViewAsType(source, R.id.ll_win_card, "field 'll_win_card'", CardView.class);
    target.ll_upper_data = Utils.findRequiredViewAsType(source, R.id.ll_upper_data, "field 'll_upper_data'", LinearLayout.class);
    target.cl_header = Utils.findRequiredViewAsType(source, R.id.cl_header, "field 'cl_header'", CoordinatorLayout.class);
    target.rv_swipe_refresh = Utils.findRequiredViewAsType(source, R.id.rv_swipe_refresh, "field 'rv_swipe_refresh'", SwipeRefreshLayout.class);
    // The header add button has no fragment field; only its listener is set, so
    // viewButtonAddTestHeader is its only reference here and exists for unbind.
    view = Utils.findRequiredView(source, R.id.button_add_test_header, "method 'onAddTestClicked'");
    viewButtonAddTestHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTestClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BatchDetailsTestsFragment target = this.target;
    // A second unbind finds target already null and throws rather than clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the fields means the guard above trips on a later call even if a
    // following line throws.
    this.target = null;

    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.swipe_refresh_layout = null;
    target.ll_item_batch_test_header = null;
    target.rv_tests = null;
    target.rl_tests_present = null;
    target.tv_empty_sub_msg = null;
    target.btn_add_test = null;
    target.ll_no_tests = null;
    target.progressBar = null;
    target.ll_help_videos = null;
    target.tvRank = null;
    target.tvPoints = null;
    target.tvScoreboard = null;
    target.ivRank = null;
    target.textRank = null;
    target.textPoints = null;
    target.ivPoints = null;
    target.rlBackgroundImage = null;
    target.rlWinPoints = null;
    target.ivBottomPoints = null;
    target.tvWinPoints = null;
    target.ivNext = null;
    target.tv_challenges = null;
    target.ll_challenges = null;
    target.ivWinCardPoints = null;
    target.tvWinCardPoints = null;
    target.ll_win_card = null;
    target.ll_upper_data = null;
    target.cl_header = null;
    target.rv_swipe_refresh = null;

    // Listeners are removed as well as references dropped, because each anonymous listener holds
    // the fragment, so a view that outlives it would otherwise keep calling into the old fragment.
    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;
    viewBtnAddTest.setOnClickListener(null);
    viewBtnAddTest = null;
    viewButtonAddTestHeader.setOnClickListener(null);
    viewButtonAddTestHeader = null;
  }
}
