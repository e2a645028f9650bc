/*
 * Connects a batch-info fragment's fields and click handlers to the views under a root view, and
 * later disconnects them. The constructor looks up each view by id, casts it to the field's type,
 * and stores it on the target fragment. Six clickable views get DebouncingOnClickListeners that
 * forward taps to the fragment's handler methods. Those six views are also kept in this object's
 * fields so that unbind can later detach their listeners. unbind may run once per binding: it
 * clears target first, so a second call fails the null check and throws.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class BatchInfoFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which nulls it; the null doubles as the "already unbound" marker.
   */
  public BatchInfoFragment target;

  /**
   * Each view* field remembers a view that got a click listener, so unbind can remove that
   * listener without searching the hierarchy again.
   */
  public View viewDone;

  public View viewBatchCode;

  public View viewSelectCourse;

  public View viewBatchName;

  public View viewSelectSubject;

  public View viewBatchCreateDate;

  public BatchInfoFragment_ViewBinding(final BatchInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is absent from source
    // or the view has another type, so a layout change shows up here at bind time rather than as a
    // later null field.
    target.et_batch_name = Utils.findRequiredViewAsType(source, R.id.et_batch_name, "field 'et_batch_name'", EditText.class);
    target.et_batch_code = Utils.findRequiredViewAsType(source, R.id.et_batch_code, "field 'et_batch_code'", EditText.class);
    target.iv_tick = Utils.findRequiredViewAsType(source, R.id.iv_tick, "field 'iv_tick'", ImageView.class);
    target.spinner_categories = Utils.findRequiredViewAsType(source, R.id.spinner_categories, "field 'spinner_categories'", Spinner.class);
    target.tv_select_course = Utils.findRequiredViewAsType(source, R.id.tv_select_course, "field 'tv_select_course'", TextView.class);
    target.tv_select_subject = Utils.findRequiredViewAsType(source, R.id.tv_select_subject, "field 'tv_select_subject'", TextView.class);
    target.tv_batch_create_date = Utils.findRequiredViewAsType(source, R.id.tv_batch_create_date, "field 'tv_batch_create_date'", TextView.class);
    // b_done is both a field and a click target, so it is looked up once as a plain View, then
    // cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.b_done, "field 'b_done' and method 'onSubmitClicked'");
    target.b_done = Utils.castView(view, R.id.b_done, "field 'b_done'", Button.class);
    viewDone = view;
    // The debouncing listener drops rapid repeat taps, so one double tap does not call
    // onSubmitClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClicked();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The field name and the layout id differ here: the view with id rl_progress_bar lands in
    // rl_progress_bar_batch_code.
    target.rl_progress_bar_batch_code = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar, "field 'rl_progress_bar_batch_code'", RelativeLayout.class);
    target.ll_categories = Utils.findRequiredViewAsType(source, R.id.ll_categories, "field 'll_categories'", LinearLayout.class);
    target.ll_course = Utils.findRequiredViewAsType(source, R.id.ll_course, "field 'll_course'", LinearLayout.class);
    target.ll_subjects = Utils.findRequiredViewAsType(source, R.id.ll_subjects, "field 'll_subjects'", LinearLayout.class);
    // The view is only a click target, so no fragment field is set; the reference lives only in
    // viewSelectCourse.
    view = Utils.findRequiredView(source, R.id.ll_select_course, "method 'onSelectCourseClicked'");
    viewSelectCourse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectCourseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_batch_name, "method 'onEnterBatchNameClicked'");
    viewBatchName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnterBatchNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_batch_code, "method 'onEnterBatchCodeClicked'");
    viewBatchCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnterBatchCodeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_subject, "method 'onSelectSubjectClicked'");
    viewSelectSubject = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectSubjectClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_batch_create_date, "method 'onSelectBatchCreationClicked'");
    viewBatchCreateDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectBatchCreationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BatchInfoFragment target = this.target;
    // Guards against a repeat unbind, which would otherwise dereference the already-nulled view
    // fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so any later call takes the exception path above.
    this.target = null;

    // Dropping the view references lets the views be collected once the fragment's view is gone,
    // even if the fragment object lives on.
    target.et_batch_name = null;
    target.et_batch_code = null;
    target.iv_tick = null;
    target.spinner_categories = null;
    target.tv_select_course = null;
    target.tv_select_subject = null;
    target.tv_batch_create_date = null;
    target.b_done = null;
    target.progressBar = null;
    target.rl_progress_bar_batch_code = null;
    target.ll_categories = null;
    target.ll_course = null;
    target.ll_subjects = null;

    // Removing each listener breaks the link from the view back to the fragment, which each
    // anonymous listener holds through the captured target.
    viewDone.setOnClickListener(null);
    viewDone = null;
    viewSelectCourse.setOnClickListener(null);
    viewSelectCourse = null;
    viewBatchName.setOnClickListener(null);
    viewBatchName = null;
    viewBatchCode.setOnClickListener(null);
    viewBatchCode = null;
    viewSelectSubject.setOnClickListener(null);
    viewSelectSubject = null;
    viewBatchCreateDate.setOnClickListener(null);
    viewBatchCreateDate = null;
  }
}
