/*
 * Binds one fee-structure row: it fills the holder's name text, status text and credit layout
 * fields and attaches click listeners to the edit and delete icons. The listeners forward taps to
 * the holder's onEditClicked and onDeleteClicked. The icon views are kept in fields so unbind can
 * detach those listeners and clear the holder's fields. The debouncing listener filters rapid
 * repeat taps, so a double tap does not start two edits or two delete dialogs.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StructuresAdapter$ViewHolder_ViewBinding implements Unbinder {
  public StructuresAdapter.ViewHolder target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  public View viewEdit;

  public View viewDelete;

  public StructuresAdapter$ViewHolder_ViewBinding(final StructuresAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tv_structure_name = Utils.findRequiredViewAsType(source, R.id.tv_structure_name, "field 'tv_structure_name'", TextView.class);
    target.tv_auto_structure_status = Utils.findRequiredViewAsType(source, R.id.tv_auto_structure_status, "field 'tv_auto_structure_status'", TextView.class);
    target.llEzCreditAvailable = Utils.findRequiredViewAsType(source, R.id.llEzCreditAvailable, "field 'llEzCreditAvailable'", LinearLayout.class);
    // Only checks that the view exists, since a click listener needs no cast. The method name
    // string appears in the error if the view is missing.
    view = Utils.findRequiredView(source, R.id.iv_edit, "method 'onEditClicked'");
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onDeleteClicked'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StructuresAdapter.ViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tv_structure_name = null;
    target.tv_auto_structure_status = null;
    target.llEzCreditAvailable = null;

    // Removing the listeners drops the anonymous listeners' reference to the holder.
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
