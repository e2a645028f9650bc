/*
 * Connects StudentTestPerformanceActivity's view fields to views in an inflated layout through
 * ButterKnife's lookup helpers, and clears them again in unbind. The constructor stores the
 * activity, then looks up each field's view in source by its resource id. Most lookups also cast
 * to the field's widget class, while the attempt cards and section cards are fetched as plain
 * View. unbind may run once after construction: it drops the stored activity, then nulls every
 * field the constructor set.
 */
package co.valmera.app.ui.student.testdetails;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

/**
 * Implements Unbinder so the owner can release all of these view references with one call; an
 * instance serves a single activity.
 */
public class StudentTestPerformanceActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is how unbind detects a second
   * call.
   */
  public StudentTestPerformanceActivity target;

  /**
   * source must be the root of a layout that holds every id below. A missing id, or a view of the
   * wrong class in a typed lookup, makes the helper throw with the field's description string, so
   * binding fails at once instead of leaving a null field.
   */
  public StudentTestPerformanceActivity_ViewBinding(StudentTestPerformanceActivity target,
      View source) {
    // Stored before the lookups; if one of them throws, the object is never returned, but fields
    // assigned before that point stay set on the activity.
    this.target = target;

    target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
    target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
    target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
    target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
    target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
    target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
    target.ll_done_test = Utils.findRequiredViewAsType(source, R.id.ll_done_test, "field 'll_done_test'", LinearLayout.class);
    target.ll_ongoing_test = Utils.findRequiredViewAsType(source, R.id.ll_ongoing_test, "field 'll_ongoing_test'", LinearLayout.class);
    // The four attempt cards are bound as plain View, so any widget with these ids is accepted,
    // and callers can use only View methods on them.
    target.cv_first_attempt_done = Utils.findRequiredView(source, R.id.cv_first_attempt_done, "field 'cv_first_attempt_done'");
    target.cv_last_attempt_done = Utils.findRequiredView(source, R.id.cv_last_attempt_done, "field 'cv_last_attempt_done'");
    target.cv_first_attempt_ongoing = Utils.findRequiredView(source, R.id.cv_first_attempt_ongoing, "field 'cv_first_attempt_ongoing'");
    target.cv_last_attempt_ongoing = Utils.findRequiredView(source, R.id.cv_last_attempt_ongoing, "field 'cv_last_attempt_ongoing'");
    target.tv_label_first_done = Utils.findRequiredViewAsType(source, R.id.tv_label_first_done, "field 'tv_label_first_done'", TextView.class);
    target.tv_label_last_done = Utils.findRequiredViewAsType(source, R.id.tv_label_last_done, "field 'tv_label_last_done'", TextView.class);
    target.tv_label_first_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_label_first_ongoing, "field 'tv_label_first_ongoing'", TextView.class);
    target.tv_label_last_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_label_last_ongoing, "field 'tv_label_last_ongoing'", TextView.class);
    target.tv_label_result = Utils.findRequiredViewAsType(source, R.id.tv_label_result, "field 'tv_label_result'", TextView.class);
    // Each section list pairs a card container, bound as an untyped View, with a RecyclerView that
    // is checked by type. Done or ongoing, crossed with first or last attempt, gives four such
    // pairs.
    target.cv_sections_done_first_attempt = Utils.findRequiredView(source, R.id.cv_sections_done_first_attempt, "field 'cv_sections_done_first_attempt'");
    target.rv_sections_done_first_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_done_first_attempt, "field 'rv_sections_done_first_attempt'", RecyclerView.class);
    target.cv_sections_done_last_attempt = Utils.findRequiredView(source, R.id.cv_sections_done_last_attempt, "field 'cv_sections_done_last_attempt'");
    target.rv_sections_done_last_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_done_last_attempt, "field 'rv_sections_done_last_attempt'", RecyclerView.class);
    target.cv_sections_ongoing_first_attempt = Utils.findRequiredView(source, R.id.cv_sections_ongoing_first_attempt, "field 'cv_sections_ongoing_first_attempt'");
    target.rv_sections_ongoing_first_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_ongoing_first_attempt, "field 'rv_sections_ongoing_first_attempt'", RecyclerView.class);
    target.cv_sections_ongoing_last_attempt = Utils.findRequiredView(source, R.id.cv_sections_ongoing_last_attempt, "field 'cv_sections_ongoing_last_attempt'");
    target.rv_sections_ongoing_last_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_ongoing_last_attempt, "field 'rv_sections_ongoing_last_attempt'", RecyclerView.class);
    // The field btnReattemptTest is looked up under the id btnAttemptTest rather than an id
    // matching its name, so renaming either the field or the layout id means changing this line to
    // match.
    target.btnReattemptTest = Utils.findRequiredViewAsType(source, R.id.btnAttemptTest, "field 'btnReattemptTest'", Button.class);
    target.llAttemptsLeft = Utils.findRequiredViewAsType(source, R.id.llAttemptsLeft, "field 'llAttemptsLeft'", LinearLayout.class);
    target.tvReattemptsLeft = Utils.findRequiredViewAsType(source, R.id.tvReattemptsLeft, "field 'tvReattemptsLeft'", TextView.class);
    target.llRank = Utils.findRequiredViewAsType(source, R.id.llRank, "field 'llRank'", LinearLayout.class);
    target.llPoints = Utils.findRequiredViewAsType(source, R.id.llPoints, "field 'llPoints'", LinearLayout.class);
    target.tvMissingOut = Utils.findRequiredViewAsType(source, R.id.tvMissingOut, "field 'tvMissingOut'", TextView.class);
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
    // Unlike the attempt cards above, this card is cast to CardView, so the layout must declare it
    // as that class or a subclass.
    target.ll_challenges_card = Utils.findRequiredViewAsType(source, R.id.ll_challenges_card, "field 'll_challenges_card'", CardView.class);
    target.button_container = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'button_container'", RelativeLayout.class);
    target.rl_button_text = Utils.findRequiredViewAsType(source, R.id.rl_button_text, "field 'rl_button_text'", RelativeLayout.class);
    // Generic names such as button map directly to ids of the same name. The quoted description is
    // only used in the error raised when the view is absent.
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.ivWinPoints = Utils.findRequiredViewAsType(source, R.id.ivWinPoints, "field 'ivWinPoints'", ImageView.class);
    target.tvButtonPointsText = Utils.findRequiredViewAsType(source, R.id.tvButtonPointsText, "field 'tvButtonPointsText'", TextView.class);
    target.tvHow = Utils.findRequiredViewAsType(source, R.id.tvHow, "field 'tvHow'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies target into a local first, so the checks and the nulling below work on one reference
    // even though the field itself is cleared next.
    StudentTestPerformanceActivity target = this.target;
    // A second call finds target already null and throws rather than silently returning, so
    // callers must unbind only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views, so the binding holds no reference to the activity once unbind
    // returns.
    this.target = null;

    // Nulling each view field lets the activity outlive its view tree without holding onto it.
    // Activity code that reads these fields after unbind will see null.
    target.tv_test_name = null;
    target.tv_assignee_name = null;
    target.tv_test_time = null;
    target.tv_test_date = null;
    target.ll_online_label = null;
    target.ll_offline_label = null;
    target.ll_done_test = null;
    target.ll_ongoing_test = null;
    target.cv_first_attempt_done = null;
    target.cv_last_attempt_done = null;
    target.cv_first_attempt_ongoing = null;
    target.cv_last_attempt_ongoing = null;
    target.tv_label_first_done = null;
    target.tv_label_last_done = null;
    target.tv_label_first_ongoing = null;
    target.tv_label_last_ongoing = null;
    target.tv_label_result = null;
    target.cv_sections_done_first_attempt = null;
    target.rv_sections_done_first_attempt = null;
    target.cv_sections_done_last_attempt = null;
    target.rv_sections_done_last_attempt = null;
    target.cv_sections_ongoing_first_attempt = null;
    target.rv_sections_ongoing_first_attempt = null;
    target.cv_sections_ongoing_last_attempt = null;
    target.rv_sections_ongoing_last_attempt = null;
    target.btnReattemptTest = null;
    target.llAttemptsLeft = null;
    target.tvReattemptsLeft = null;
    target.llRank = null;
    target.llPoints = null;
    target.tvMissingOut = null;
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
    target.ll_challenges_card = null;
    target.button_container = null;
    target.rl_button_text = null;
    target.button = null;
    target.ivWinPoints = null;
    target.tvButtonPointsText = null;
    target.tvHow = null;
  }
}
