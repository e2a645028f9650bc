/*
 * Fills the five view fields of a date-row holder from its item view and clears them on unbind.
 * The constructor looks up each view by id through Utils, which fails when a view is missing or
 * has the wrong type.
 */
package co.valmera.app.ui.common.utils.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class VerticalDateListAdapter$VerticalDateViewHolder_ViewBinding implements Unbinder {
  public VerticalDateListAdapter.VerticalDateViewHolder target;

  public VerticalDateListAdapter$VerticalDateViewHolder_ViewBinding(
      VerticalDateListAdapter.VerticalDateViewHolder target, View source) {
    this.target = target;

    // The string argument names the field, for the error raised when the lookup fails.
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_day = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tv_day'", TextView.class);
    target.rl_date = Utils.findRequiredViewAsType(source, R.id.rl_date, "field 'rl_date'", RelativeLayout.class);
    target.ll_date = Utils.findRequiredViewAsType(source, R.id.ll_date, "field 'll_date'", LinearLayout.class);
    target.tv_month = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tv_month'", TextView.class);
  }

  @Override
  public void unbind() {
    VerticalDateListAdapter.VerticalDateViewHolder target = this.target;
    // Unbind works only once: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.tv_date = null;
    target.tv_day = null;
    target.rl_date = null;
    target.ll_date = null;
    target.tv_month = null;
  }
}
