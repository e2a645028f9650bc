/*
 * Connects a CaretakerTutorsAdapter row holder to its views. The constructor looks up the avatar,
 * name and selection-indicator views in the row and stores them on the holder, and it throws if
 * any of those ids is absent. unbind sets those fields back to null. It can run only once: the
 * first call clears target, so a second call throws IllegalStateException.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.Utils;

public class CaretakerTutorsAdapter$ViewHolder_ViewBinding implements Unbinder {
    public CaretakerTutorsAdapter.ViewHolder target;

    public CaretakerTutorsAdapter$ViewHolder_ViewBinding(CaretakerTutorsAdapter.ViewHolder target,
            View source) {
        this.target = target;

        target.iv_dp = Utils.findRequiredViewAsType(source, R.id.iv_dp, "field 'iv_dp'", CircularImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.iv_selected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'iv_selected'", ImageView.class);
    }

    @Override
    public void unbind() {
        CaretakerTutorsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_dp = null;
        target.tv_name = null;
        target.iv_selected = null;
    }
}
