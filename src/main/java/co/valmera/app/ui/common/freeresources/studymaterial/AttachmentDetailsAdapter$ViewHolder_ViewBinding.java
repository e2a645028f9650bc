/*
 * Binds the five views of an attachment row to AttachmentDetailsAdapter.ViewHolder fields by
 * resource id, and nulls them again in unbind. A second unbind throws IllegalStateException
 * because target is cleared on the first.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class AttachmentDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
    public AttachmentDetailsAdapter.ViewHolder target;

    public AttachmentDetailsAdapter$ViewHolder_ViewBinding(AttachmentDetailsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tv_attachment_name = Utils.findRequiredViewAsType(source, R.id.tv_attachment_name, "field 'tv_attachment_name'", TextView.class);
        // The owner field is found under R.id.tv_folder_owner, matching the @BindView id on that
        // field rather than its name.
        target.tv_attachment_owner = Utils.findRequiredViewAsType(source, R.id.tv_folder_owner, "field 'tv_attachment_owner'", TextView.class);
        target.iv_options = Utils.findRequiredViewAsType(source, R.id.iv_options, "field 'iv_options'", ImageView.class);
        target.iv_attachment_icon = Utils.findRequiredViewAsType(source, R.id.iv_attachment_icon, "field 'iv_attachment_icon'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        AttachmentDetailsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so a repeated unbind hits the guard above.
        this.target = null;

        target.tv_attachment_name = null;
        target.tv_attachment_owner = null;
        target.iv_options = null;
        target.iv_attachment_icon = null;
        target.progressBar = null;
    }
}
