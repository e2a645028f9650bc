/*
 * Looks up each view of one user row and stores it in the ViewHolder's fields; unbind clears them
 * again and throws if it is called twice. Every lookup is required, so a row layout that lacks one
 * of these ids, or holds a different view type under it, fails when the holder is created.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class DeleteUserAdapter$ViewHolder_ViewBinding implements Unbinder {
    public DeleteUserAdapter.ViewHolder target;

    public DeleteUserAdapter$ViewHolder_ViewBinding(DeleteUserAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageViewUser = Utils.findRequiredViewAsType(source, R.id.imageViewUser, "field 'imageViewUser'", CircularImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
        // ll_select is fetched as a plain View with no cast, matching the field's View type.
        target.ll_select = Utils.findRequiredView(source, R.id.ll_select, "field 'll_select'");
        target.cb_select = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cb_select'", CheckBox.class);
        target.tv_number = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tv_number'", TextView.class);
        target.tv_user_type = Utils.findRequiredViewAsType(source, R.id.tv_user_type, "field 'tv_user_type'", TextView.class);
    }

    @Override
    public void unbind() {
        DeleteUserAdapter.ViewHolder target = this.target;
        // target is nulled first, so a repeated unbind reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewUser = null;
        target.tv_name = null;
        target.iv_delete = null;
        target.ll_select = null;
        target.cb_select = null;
        target.tv_number = null;
        target.tv_user_type = null;
    }
}
