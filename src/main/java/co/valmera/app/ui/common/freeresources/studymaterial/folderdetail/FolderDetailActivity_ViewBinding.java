/*
 * Binds FolderDetailActivity's views from its layout: the constructor assigns each required view
 * by id and routes debounced clicks on the add-attachments card to onAddAttachmentsClicked. unbind
 * may be called once; it nulls those fields and removes the card's listener.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FolderDetailActivity_ViewBinding implements Unbinder {
  public FolderDetailActivity target;

  /**
   * Kept so unbind can still remove the listener after the activity's card field has been nulled.
   */
  public View viewCvAddAttachments;

  public FolderDetailActivity_ViewBinding(FolderDetailActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_folder_name = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'tv_folder_name'", TextView.class);
    target.iv_tag = Utils.findRequiredViewAsType(source, R.id.iv_tag, "field 'iv_tag'", ImageView.class);
    target.tv_tags = Utils.findRequiredViewAsType(source, R.id.tv_tags, "field 'tv_tags'", TextView.class);
    // Fetched untyped once so the same view serves both the cast field and the click listener.
    view = Utils.findRequiredView(source, R.id.cv_add_attachments, "field 'cv_add_attachments' and method 'onAddAttachmentsClicked'");
    target.cv_add_attachments = Utils.castView(view, R.id.cv_add_attachments, "field 'cv_add_attachments'", CardView.class);
    viewCvAddAttachments = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddAttachmentsClicked();
      }
    });
    // Field names differ from the ids: rv_photos and rv_docs fill rv_attachments_photos and
    // rv_attachments_docs.
    target.rv_attachments_photos = Utils.findRequiredViewAsType(source, R.id.rv_photos, "field 'rv_attachments_photos'", RecyclerView.class);
    target.rv_attachments_docs = Utils.findRequiredViewAsType(source, R.id.rv_docs, "field 'rv_attachments_docs'", RecyclerView.class);
    target.attachments_label = Utils.findRequiredView(source, R.id.attachments_label, "field 'attachments_label'");
  }

  @Override
  public void unbind() {
    FolderDetailActivity target = this.target;
    // A repeat call fails here because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tv_folder_name = null;
    target.iv_tag = null;
    target.tv_tags = null;
    target.cv_add_attachments = null;
    target.rv_attachments_photos = null;
    target.rv_attachments_docs = null;
    target.attachments_label = null;

    // Clearing the listener drops the click callback's reference to the activity.
    viewCvAddAttachments.setOnClickListener(null);
    viewCvAddAttachments = null;
  }
}
