/*
 * Wires an AttachmentsAdapter.ViewHolder to its item layout. The constructor looks up seven child
 * views by id from the source view, casts each to its widget type and stores it in the holder's
 * fields. Two of them, the whole item row and the download icon, also get debounced click
 * listeners, and both call the holder's onAttachmentClicked. Those two views are kept so that
 * unbind can detach their listeners; unbind then clears the holder fields and can succeed only
 * once.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class AttachmentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call fails the check there instead of clearing the
   * fields again.
   */
  public AttachmentsAdapter.ViewHolder target;

  public View viewAttachmentItem;

  public View viewDownloadAttachment;

  public AttachmentsAdapter$ViewHolder_ViewBinding(final AttachmentsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // A required lookup: if the id is absent from the item layout, it throws an exception that
    // names the field.
    target.iv_attachment_icon = Utils.findRequiredViewAsType(source, R.id.iv_attachment_icon, "field 'iv_attachment_icon'", ImageView.class);
    target.tv_attachment_name = Utils.findRequiredViewAsType(source, R.id.tv_attachment_name, "field 'tv_attachment_name'", TextView.class);
    // One lookup serves both the field and the click method, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.rl_attachment_item, "field 'rl_attachment_item' and method 'onAttachmentClicked'");
    target.rl_attachment_item = Utils.castView(view, R.id.rl_attachment_item, "field 'rl_attachment_item'", RelativeLayout.class);
    viewAttachmentItem = view;
    // The debouncing listener drops rapid repeat taps before they reach onAttachmentClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentClicked();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.iv_remove = Utils.findRequiredViewAsType(source, R.id.iv_remove, "field 'iv_remove'", ImageView.class);
    target.tv_attachment_failed = Utils.findRequiredViewAsType(source, R.id.tv_attachment_failed, "field 'tv_attachment_failed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_download_attachment, "field 'iv_download_attachment' and method 'onAttachmentClicked'");
    target.iv_download_attachment = Utils.castView(view, R.id.iv_download_attachment, "field 'iv_download_attachment'", ImageView.class);
    viewDownloadAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AttachmentsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_attachment_icon = null;
    target.tv_attachment_name = null;
    target.rl_attachment_item = null;
    target.progressBar = null;
    target.iv_remove = null;
    target.tv_attachment_failed = null;
    target.iv_download_attachment = null;

    // Listeners are detached before the references are dropped, so the views no longer call into a
    // holder whose fields are now null.
    viewAttachmentItem.setOnClickListener(null);
    viewAttachmentItem = null;
    viewDownloadAttachment.setOnClickListener(null);
    viewDownloadAttachment = null;
  }
}
