/*
 * Connects EditStudentParentActivity's @BindView fields and its @OnClick deleteParent handler to
 * views looked up in a source view, and undoes that on unbind. The constructor finds each required
 * view, casts the typed ones, and keeps the three clickable delete views so unbind can remove
 * their listeners. unbind works once: it clears target first, so a second call throws
 * IllegalStateException.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class EditStudentParentActivity_ViewBinding implements Unbinder {
  public EditStudentParentActivity target;

  public View llDeleteParentView;

  public View tvDeleteParentView;

  public View ivDeleteParentView;

  public EditStudentParentActivity_ViewBinding(final EditStudentParentActivity target,
      View source) {
    this.target = target;

    View view;
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_mobile_no = Utils.findRequiredViewAsType(source, R.id.et_mobile_no, "field 'et_mobile_no'", EditText.class);
    // ll_delete_parent is both a bound field and a click target, so one lookup serves both the
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.ll_delete_parent, "field 'll_delete_parent' and method 'deleteParent'");
    target.ll_delete_parent = Utils.castView(view, R.id.ll_delete_parent, "field 'll_delete_parent'", LinearLayout.class);
    llDeleteParentView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap opens one confirmation dialog rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteParent();
      }
    });
    // The text and icon are not fields and are looked up only to receive the same click handler.
    view = Utils.findRequiredView(source, R.id.tv_delete_parent, "method 'deleteParent'");
    tvDeleteParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteParent();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete_parent, "method 'deleteParent'");
    ivDeleteParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteParent();
      }
    });
  }

  @Override
  public void unbind() {
    EditStudentParentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_mobile_no = null;
    target.ll_delete_parent = null;

    // Listeners are removed so these views no longer keep a reference to the activity after
    // unbinding.
    llDeleteParentView.setOnClickListener(null);
    llDeleteParentView = null;
    tvDeleteParentView.setOnClickListener(null);
    tvDeleteParentView = null;
    ivDeleteParentView.setOnClickListener(null);
    ivDeleteParentView = null;
  }
}
