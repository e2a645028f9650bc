/*
 * Binds the fragment's view fields by id, failing with an exception that names the field when a
 * required view is missing or of the wrong type, and wires three click targets to onSearchClicked,
 * onStudentsTypeClicked and onAddStudentClicked through debouncing listeners. The clicked views
 * are kept so unbind can detach their listeners; unbind also nulls the fragment's view fields and
 * works only once.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.google.android.material.tabs.TabLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BatchStudentFragment_ViewBinding implements Unbinder {
  public BatchStudentFragment target;

  public View layoutSearchView;

  public View studentsTypeView;

  public View addStudentsView;

  public BatchStudentFragment_ViewBinding(final BatchStudentFragment target, View source) {
    this.target = target;

    View view;
    // layout_search is both a bound field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    layoutSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.ll_students_type = Utils.findRequiredViewAsType(source, R.id.ll_students_type, "field 'll_students_type'", LinearLayout.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.ll_add_student = Utils.findRequiredViewAsType(source, R.id.ll_add_student, "field 'll_add_student'", LinearLayout.class);
    // tv_students_type and button_add_students are used only for clicks and are not stored on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.tv_students_type, "method 'onStudentsTypeClicked'");
    studentsTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStudentsTypeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add_students, "method 'onAddStudentClicked'");
    addStudentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddStudentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BatchStudentFragment target = this.target;
    // A second unbind throws, since the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.ll_students_type = null;
    target.ll_help_videos = null;
    target.ll_add_student = null;

    // Removing the listeners stops the views from keeping this binding and the fragment reachable.
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
    studentsTypeView.setOnClickListener(null);
    studentsTypeView = null;
    addStudentsView.setOnClickListener(null);
    addStudentsView = null;
  }
}
