/*
 * Connects SelectStudentsFragment to its layout: the constructor looks up the required
 * progress_bar view and stores it in the fragment. unbind clears that field and the target, and
 * throws IllegalStateException if it is called a second time.
 */
package co.valmera.app.ui.tutor.createbatch.selectstudents;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class SelectStudentsFragment_ViewBinding implements Unbinder {
  public SelectStudentsFragment target;

  public SelectStudentsFragment_ViewBinding(SelectStudentsFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SelectStudentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
