/*
 * Binds the five row views of a SelectItemViewHolder from an inflated row layout into the holder's
 * fields, and unbind() sets them all back to null so the holder no longer references those views.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class SelectMultiItemAdapter$SelectItemViewHolder_ViewBinding implements Unbinder {
    public SelectMultiItemAdapter.SelectItemViewHolder target;

    /**
     * Each lookup is a required one: if the row layout lacks one of these ids or the view has
     * another type, construction fails at once instead of leaving a null field.
     */
    public SelectMultiItemAdapter$SelectItemViewHolder_ViewBinding(SelectMultiItemAdapter.SelectItemViewHolder target, View source) {
        this.target = target;

        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.rl_selected = Utils.findRequiredViewAsType(source, R.id.rl_selected, "field 'rl_selected'", RelativeLayout.class);
        target.ll_student_phone = Utils.findRequiredViewAsType(source, R.id.ll_student_phone, "field 'll_student_phone'", LinearLayout.class);
        target.tv_student_list_mobile_no = Utils.findRequiredViewAsType(source, R.id.tv_student_list_mobile_no, "field 'tv_student_list_mobile_no'", TextView.class);
        target.ll_select_item_top = Utils.findRequiredViewAsType(source, R.id.ll_select_item_top, "field 'll_select_item_top'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SelectMultiItemAdapter.SelectItemViewHolder target = this.target;
        // unbind() works only once; a second call throws because the first cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_name = null;
        target.rl_selected = null;
        target.ll_student_phone = null;
        target.tv_student_list_mobile_no = null;
        target.ll_select_item_top = null;
    }
}
