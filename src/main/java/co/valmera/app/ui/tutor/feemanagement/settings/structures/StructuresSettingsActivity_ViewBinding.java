/*
 * Binds the toolbar, the RecyclerView and the empty-list placeholder into the activity's public
 * fields. It also wires the add button to onAddStructureClicked through a listener that filters
 * rapid repeat taps. unbind detaches that listener, clears the fields and drops the activity
 * reference, and a second call throws.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StructuresSettingsActivity_ViewBinding implements Unbinder {
  public StructuresSettingsActivity target;

  /**
   * Kept only so unbind can remove the add button's click listener.
   */
  public View viewAddStructure;

  public StructuresSettingsActivity_ViewBinding(final StructuresSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerStructures = Utils.findRequiredViewAsType(source, R.id.rv_structures, "field 'recyclerStructures'", RecyclerView.class);
    // The placeholder is stored as a plain View, so no type check is made.
    target.ll_no_structures = Utils.findRequiredView(source, R.id.ll_no_structures, "field 'll_no_structures'");
    view = Utils.findRequiredView(source, R.id.btn_add_structure, "method 'onAddStructureClicked'");
    viewAddStructure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddStructureClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StructuresSettingsActivity target = this.target;
    // target is nulled just below, so a second unbind lands here and throws IllegalStateException.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.toolbar = null;
    target.recyclerStructures = null;
    target.ll_no_structures = null;

    viewAddStructure.setOnClickListener(null);
    viewAddStructure = null;
  }
}
