/*
 * Connects TestStatsFragment to its inflated layout: the constructor looks up each view by id,
 * stores it in the matching fragment field, and attaches debounced click listeners to the
 * edit-marks and leaderboard buttons and to the two sort headers. A required lookup fails with a
 * message naming the field when the id is absent or the view has the wrong type. unbind undoes
 * this once, nulling the fragment's view fields and removing the four listeners; a second call
 * throws.
 */
package co.valmera.app.ui.tutor.testdetails.stats;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.mikephil.charting.charts.PieChart;

public class TestStatsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that to detect a repeated call.
   */
  public TestStatsFragment target;

  /**
   * The four clickable views are kept here so unbind can still remove their listeners after the
   * fragment's own fields are nulled.
   */
  public View viewShowLeaderBoard;

  public View viewEditMarks;

  public View viewScore;

  public View viewStudents;

  public TestStatsFragment_ViewBinding(final TestStatsFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the field, remembered and given its
    // listener.
    View view;
    target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
    target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
    target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
    target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
    target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
    target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    target.tv_no_stats = Utils.findRequiredViewAsType(source, R.id.tv_no_stats, "field 'tv_no_stats'", TextView.class);
    target.rv_students_marks = Utils.findRequiredViewAsType(source, R.id.rv_students_marks, "field 'rv_students_marks'", RecyclerView.class);
    target.chart_batch_test_stats = Utils.findRequiredViewAsType(source, R.id.chart_batch_test_stats, "field 'chart_batch_test_stats'", PieChart.class);
    target.tv_avg_grade = Utils.findRequiredViewAsType(source, R.id.tv_avg_grade, "field 'tv_avg_grade'", TextView.class);
    target.tv_total_marks = Utils.findRequiredViewAsType(source, R.id.tv_total_marks, "field 'tv_total_marks'", TextView.class);
    target.tv_avg_marks = Utils.findRequiredViewAsType(source, R.id.tv_avg_marks, "field 'tv_avg_marks'", TextView.class);
    target.tv_avg_time_taken_label = Utils.findRequiredViewAsType(source, R.id.tv_avg_time_taken_label, "field 'tv_avg_time_taken_label'", TextView.class);
    target.tv_avg_time_taken = Utils.findRequiredViewAsType(source, R.id.tv_avg_time_taken, "field 'tv_avg_time_taken'", TextView.class);
    target.tv_mins = Utils.findRequiredViewAsType(source, R.id.tv_mins, "field 'tv_mins'", TextView.class);
    target.tv_total_students = Utils.findRequiredViewAsType(source, R.id.tv_total_students, "field 'tv_total_students'", TextView.class);
    target.tv_appeared_students = Utils.findRequiredViewAsType(source, R.id.tv_appeared_students, "field 'tv_appeared_students'", TextView.class);
    // The message names both the field and the click method, because this one lookup serves both.
    view = Utils.findRequiredView(source, R.id.b_edit_marks, "field 'b_edit_marks' and method 'onEditMarksClicked'");
    target.b_edit_marks = Utils.castView(view, R.id.b_edit_marks, "field 'b_edit_marks'", Button.class);
    viewEditMarks = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap triggers the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditMarksClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_show_leaderBoard, "field 'b_show_leaderBoard' and method 'onViewLeaderClicked'");
    target.b_show_leaderBoard = Utils.castView(view, R.id.b_show_leaderBoard, "field 'b_show_leaderBoard'", Button.class);
    viewShowLeaderBoard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewLeaderClicked();
      }
    });
    target.ll_stats = Utils.findRequiredViewAsType(source, R.id.ll_stats, "field 'll_stats'", LinearLayout.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.rl_online_data = Utils.findRequiredViewAsType(source, R.id.rl_online_data, "field 'rl_online_data'", RelativeLayout.class);
    // ll_students and ll_score are declared as plain View, so they are stored without a cast.
    view = Utils.findRequiredView(source, R.id.ll_students, "field 'll_students' and method 'onNamesSortClicked'");
    target.ll_students = view;
    viewStudents = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNamesSortClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_score, "field 'll_score' and method 'onMarksSortClicked'");
    target.ll_score = view;
    viewScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMarksSortClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TestStatsFragment target = this.target;
    // A second unbind finds target null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later call hits the check above.
    this.target = null;

    // Nulling the fields keeps the fragment from holding its old views after they are gone.
    target.tv_test_name = null;
    target.tv_assignee_name = null;
    target.tv_test_time = null;
    target.tv_test_date = null;
    target.ll_online_label = null;
    target.ll_offline_label = null;
    target.common_layout_footer = null;
    target.tv_no_stats = null;
    target.rv_students_marks = null;
    target.chart_batch_test_stats = null;
    target.tv_avg_grade = null;
    target.tv_total_marks = null;
    target.tv_avg_marks = null;
    target.tv_avg_time_taken_label = null;
    target.tv_avg_time_taken = null;
    target.tv_mins = null;
    target.tv_total_students = null;
    target.tv_appeared_students = null;
    target.b_edit_marks = null;
    target.b_show_leaderBoard = null;
    target.ll_stats = null;
    target.llHeader = null;
    target.rl_online_data = null;
    target.ll_students = null;
    target.ll_score = null;

    // Removing the listeners drops the references the click callbacks hold to the fragment.
    viewEditMarks.setOnClickListener(null);
    viewEditMarks = null;
    viewShowLeaderBoard.setOnClickListener(null);
    viewShowLeaderBoard = null;
    viewStudents.setOnClickListener(null);
    viewStudents = null;
    viewScore.setOnClickListener(null);
    viewScore = null;
  }
}
