/*
 * Looks up the attachment row's views for one AttachmentViewHolder, assigns them to its fields and
 * connects four clickable views to its handlers; unbind clears the fields, detaches those
 * listeners and rejects a second call. The image and the options container both route to
 * onAttachmentImageClicked, so a tap on either runs the same open-or-download logic.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class AttachmentsAdapter$AttachmentViewHolder_ViewBinding implements Unbinder {
  public AttachmentsAdapter.AttachmentViewHolder target;

  /**
   * Each of these four views is kept here so unbind can remove its listener; ll_options has no
   * holder field, so viewLlOptions is its only reference.
   */
  public View viewIvAttachment;

  public View viewIvRemoveAttachment;

  public View viewIvDownloadAttachment;

  public View viewLlOptions;

  /**
   * Every lookup is required and throws IllegalStateException when the row layout lacks the id or
   * holds a view of another class.
   */
  public AttachmentsAdapter$AttachmentViewHolder_ViewBinding(final AttachmentsAdapter.AttachmentViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_attachment, "field 'iv_attachment' and method 'onAttachmentImageClicked'");
    target.iv_attachment = Utils.castView(view, R.id.iv_attachment, "field 'iv_attachment'", ImageView.class);
    viewIvAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentImageClicked();
      }
    });
    target.iv_attachment_type = Utils.findRequiredViewAsType(source, R.id.iv_attachment_type, "field 'iv_attachment_type'", ImageView.class);
    target.tv_attachment = Utils.findRequiredViewAsType(source, R.id.tv_attachment, "field 'tv_attachment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_remove_attachment, "field 'iv_remove_attachment' and method 'onRemoveAttachmentClicked'");
    target.iv_remove_attachment = Utils.castView(view, R.id.iv_remove_attachment, "field 'iv_remove_attachment'", ImageView.class);
    viewIvRemoveAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveAttachmentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download_attachment, "field 'iv_download_attachment' and method 'onAttachmentDownloadClicked'");
    target.iv_download_attachment = Utils.castView(view, R.id.iv_download_attachment, "field 'iv_download_attachment'", ImageView.class);
    viewIvDownloadAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentDownloadClicked();
      }
    });
    target.pb_downloading = Utils.findRequiredViewAsType(source, R.id.pb_downloading, "field 'pb_downloading'", ProgressBar.class);
    // The description names only the method because ll_options binds no field on the holder.
    view = Utils.findRequiredView(source, R.id.ll_options, "method 'onAttachmentImageClicked'");
    viewLlOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentImageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AttachmentsAdapter.AttachmentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first so a repeat unbind throws instead of touching the views again.
    this.target = null;

    target.iv_attachment = null;
    target.iv_attachment_type = null;
    target.tv_attachment = null;
    target.iv_remove_attachment = null;
    target.iv_download_attachment = null;
    target.pb_downloading = null;

    // Dropping the listeners stops row views that outlive this binding from still calling into the
    // released holder.
    viewIvAttachment.setOnClickListener(null);
    viewIvAttachment = null;
    viewIvRemoveAttachment.setOnClickListener(null);
    viewIvRemoveAttachment = null;
    viewIvDownloadAttachment.setOnClickListener(null);
    viewIvDownloadAttachment = null;
    viewLlOptions.setOnClickListener(null);
    viewLlOptions = null;
  }
}
