/*
 * Sets the holder's month text view and selection view by id and nulls both on unbind.
 */
package co.valmera.app.ui.common.utils.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class VerticalMonthListAdapter$VerticalDateViewHolder_ViewBinding implements Unbinder {
  public VerticalMonthListAdapter$VerticalDateViewHolder target;

  public VerticalMonthListAdapter$VerticalDateViewHolder_ViewBinding(
      VerticalMonthListAdapter$VerticalDateViewHolder target, View source) {
    this.target = target;

    target.tv_month = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tv_month'", TextView.class);
    // Fetched as a plain View with no type check, unlike tv_month.
    target.view_selection = Utils.findRequiredView(source, R.id.view_selection, "field 'view_selection'");
  }

  @Override
  public void unbind() {
    VerticalMonthListAdapter$VerticalDateViewHolder target = this.target;
    // Unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_month = null;
    target.view_selection = null;
  }
}
