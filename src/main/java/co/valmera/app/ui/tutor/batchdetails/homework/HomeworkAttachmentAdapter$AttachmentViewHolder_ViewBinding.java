/*
 * Wires the attachment row holder to its layout. It stores seven view fields on the holder and
 * attaches click handlers: taps on the attachment image, the download icon and the options area go
 * to onAttachmentImageClicked, and taps on the remove icon go to onRemoveAttachmentClicked. Each
 * clickable view is also kept in a field here, so unbind can detach its listener as well as null
 * the holder's fields. Unbind must be called at most once; the second call throws.
 */
package co.valmera.app.ui.tutor.batchdetails.homework;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeworkAttachmentAdapter$AttachmentViewHolder_ViewBinding implements Unbinder {
  public HomeworkAttachmentAdapter.AttachmentViewHolder target;

  public View attachmentImageView;

  public View removeView;

  public View downloadView;

  public View optionsView;

  public HomeworkAttachmentAdapter$AttachmentViewHolder_ViewBinding(
      final HomeworkAttachmentAdapter.AttachmentViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_attachment, "field 'iv_attachment' and method 'onAttachmentImageClicked'");
    target.iv_attachment = Utils.castView(view, R.id.iv_attachment, "field 'iv_attachment'", ImageView.class);
    attachmentImageView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAttachmentImageClicked();
      }
    });
    target.iv_attachment_type = Utils.findRequiredViewAsType(source, R.id.iv_attachment_type, "field 'iv_attachment_type'", ImageView.class);
    target.tv_attachment = Utils.findRequiredViewAsType(source, R.id.tv_attachment, "field 'tv_attachment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_remove_attachment, "field 'iv_remove_attachment' and method 'onRemoveAttachmentClicked'");
    target.iv_remove_attachment = Utils.castView(view, R.id.iv_remove_attachment, "field 'iv_remove_attachment'", ImageView.class);
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRemoveAttachmentClicked();
      }
    });
    // The download icon shares the image's handler, so tapping it opens the file if it is already
    // available instead of always downloading.
    view = Utils.findRequiredView(source, R.id.iv_download_attachment, "field 'iv_download_attachment' and method 'onAttachmentImageClicked'");
    target.iv_download_attachment = Utils.castView(view, R.id.iv_download_attachment, "field 'iv_download_attachment'", ImageView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAttachmentImageClicked();
      }
    });
    target.pb_downloading = Utils.findRequiredViewAsType(source, R.id.pb_downloading, "field 'pb_downloading'", ProgressBar.class);
    target.tv_attachment_failed = Utils.findRequiredViewAsType(source, R.id.tv_attachment_failed, "field 'tv_attachment_failed'", TextView.class);
    // The options area has no holder field; it is looked up only to attach the click handler, so
    // optionsView is its only reference here.
    view = Utils.findRequiredView(source, R.id.ll_options, "method 'onAttachmentImageClicked'");
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAttachmentImageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HomeworkAttachmentAdapter.AttachmentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_attachment = null;
    target.iv_attachment_type = null;
    target.tv_attachment = null;
    target.iv_remove_attachment = null;
    target.iv_download_attachment = null;
    target.pb_downloading = null;
    target.tv_attachment_failed = null;

    // Listeners are cleared before the references are dropped, so the views no longer hold
    // handlers that point back at the holder.
    attachmentImageView.setOnClickListener(null);
    attachmentImageView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    optionsView.setOnClickListener(null);
    optionsView = null;
  }
}
