/*
 * Connects a TestTakingActivity to its inflated layout: the constructor looks up each required
 * view by id under the given root, stores it in the activity's fields, and attaches debouncing
 * click listeners that forward section, previous, next and submit taps to the activity's handler
 * methods. The four clickable views are also kept in this object's own fields so that unbind can
 * later detach their listeners. unbind reverses this once, clearing the activity's fields and this
 * object's references; a second call throws.
 */
package co.valmera.app.ui.student.cms.taketest;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestTakingActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null is what marks the bindings as
   * already cleared.
   */
  public TestTakingActivity activity;

  /**
   * Kept apart from the activity's own field so unbind can still remove this view's listener after
   * the activity's fields have been nulled.
   */
  public View llSectionView;

  public View llPrevView;

  public View llNextView;

  public View tvSubmitView;

  public TestTakingActivity_ViewBinding(TestTakingActivity activity, View view) {
    this.activity = activity;
    activity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    activity.ll_timer = Utils.findRequiredView(view, R.id.ll_timer, "field 'll_timer'");
    activity.tv_timer = Utils.findRequiredViewAsType(view, R.id.tv_timer, "field 'tv_timer'", TextView.class);
    // The description names both the field and the handler method, so a missing view produces an
    // error that reports everything depending on it.
    View llSection = Utils.findRequiredView(view, R.id.ll_section, "field 'll_section' and method 'onSectionsClicked'");
    activity.ll_section = llSection;
    llSectionView = llSection;
    // The debouncing listener drops a repeated tap that arrives before the previous click has been
    // dispatched, so a quick double tap runs onSectionsClicked once.
    llSection.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSectionsClicked();
      }
    });
    activity.tv_section = Utils.findRequiredViewAsType(view, R.id.tv_section, "field 'tv_section'", TextView.class);
    activity.rv_questions = Utils.findRequiredViewAsType(view, R.id.rv_questions, "field 'rv_questions'", RecyclerView.class);
    activity.frame_ques_container = Utils.findRequiredViewAsType(view, R.id.frame_ques_container, "field 'frame_ques_container'", FrameLayout.class);
    View llPrev = Utils.findRequiredView(view, R.id.ll_prev, "field 'll_prev' and method 'onPrevClicked'");
    activity.ll_prev = llPrev;
    llPrevView = llPrev;
    llPrev.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onPrevClicked();
      }
    });
    activity.iv_prev = Utils.findRequiredViewAsType(view, R.id.iv_prev, "field 'iv_prev'", ImageView.class);
    activity.tv_prev = Utils.findRequiredViewAsType(view, R.id.tv_prev, "field 'tv_prev'", TextView.class);
    View llNext = Utils.findRequiredView(view, R.id.ll_next, "field 'll_next' and method 'onNextClicked'");
    activity.ll_next = llNext;
    llNextView = llNext;
    llNext.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onNextClicked();
      }
    });
    // Found as a plain View first so the same object receives the click listener, then cast to
    // TextView for the activity's field.
    View tvSubmit = Utils.findRequiredView(view, R.id.tv_submit, "field 'tv_submit' and method 'onSubmitClicked'");
    activity.tv_submit = Utils.castView(tvSubmit, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    tvSubmitView = tvSubmit;
    tvSubmit.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TestTakingActivity target = activity;
    // A second unbind call fails here because the first one already nulled the activity reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.toolbar = null;
    target.ll_timer = null;
    target.tv_timer = null;
    target.ll_section = null;
    target.tv_section = null;
    target.rv_questions = null;
    target.frame_ques_container = null;
    target.ll_prev = null;
    target.iv_prev = null;
    target.tv_prev = null;
    target.ll_next = null;
    target.tv_submit = null;

    // These references are still set here because only the activity's fields were cleared above.
    llSectionView.setOnClickListener(null);
    llSectionView = null;
    llPrevView.setOnClickListener(null);
    llPrevView = null;
    llNextView.setOnClickListener(null);
    llNextView = null;
    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
  }
}
