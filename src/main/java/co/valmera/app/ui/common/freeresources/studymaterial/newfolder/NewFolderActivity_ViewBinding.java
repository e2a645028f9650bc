/*
 * Binds the four view fields of NewFolderActivity from a root view and sends clicks on the
 * category row to onSelectCategoryClicked through a debouncing listener. unbind reverses this by
 * clearing the fields and the listener, and it can run only once.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewFolderActivity_ViewBinding implements Unbinder {
  public NewFolderActivity target;

  /**
   * Kept separately so that unbind can still remove the click listener after the target's field
   * has been cleared.
   */
  public View selectCategoryView;

  public NewFolderActivity_ViewBinding(final NewFolderActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a layout without the id fails here, and the quoted field name
    // appears in the error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.et_folder_name = Utils.findRequiredViewAsType(source, R.id.et_folder_name, "field 'et_folder_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ll_select_category, "field 'll_select_category' and method 'onSelectCategoryClicked'");
    target.ll_select_category = view;
    selectCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectCategoryClicked();
      }
    });
    target.tv_categories = Utils.findRequiredViewAsType(source, R.id.tv_categories, "field 'tv_categories'", TextView.class);
  }

  @Override
  public void unbind() {
    NewFolderActivity target = this.target;
    // target is nulled by the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.et_folder_name = null;
    target.ll_select_category = null;
    target.tv_categories = null;

    selectCategoryView.setOnClickListener(null);
    selectCategoryView = null;
  }
}
