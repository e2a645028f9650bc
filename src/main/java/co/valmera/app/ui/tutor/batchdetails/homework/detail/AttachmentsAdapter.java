/*
 * Lists homework attachments in a RecyclerView, one row per Attachment, with an icon chosen from
 * the file extension, a name, a failure label, a download icon and an optional remove button.
 * Binding checks whether a copy is already on disk. That copy is either the attachment's own local
 * path or a file that DownloadManager locates by batch, or by batch, session and title once
 * setSessionInfo has been called. Tapping a row opens the local file or an already downloaded
 * copy, or it starts a download that opens the file on success. The remove button drops the item
 * and tells the AttachmentListener. The list can be collapsed to two rows, and taps stay blocked
 * until setActionsEnabled(true).
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.gca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.analytics.EventTracker;
import co.valmera.app.ui.common.attachments.download.DownloadCallback;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.FileUtils;

/**
 * Holds the caller's list directly. addAttachments, clearAttachments, replaceAttachment and row
 * removal all change that same ArrayList, and getAttachments returns it rather than a copy.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.ViewHolder> {

    public ArrayList<Attachment> attachments;
    public LayoutInflater inflater;
    public boolean removable;
    /**
     * Starts false, so every tap goes to onAttachmentBlocked until setActionsEnabled(true) is
     * called.
     */
    public boolean actionsEnabled = false;
    public Context context;
    /**
     * Only contentTitle gets an initial value. batchId comes from the constructor, and sessionId
     * stays null until setSessionInfo.
     */
    public String batchId, sessionId, contentTitle = "";
    public AttachmentListener listener;
    /**
     * Chooses which DownloadManager overloads are used. It is set by setSessionInfo and never
     * cleared.
     */
    public boolean hasSessionInfo = false;
    public boolean showAll = false;

    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, String batchId, AttachmentListener listener) {
        this.context = context;
        this.batchId = batchId;
        this.attachments = attachments;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        removable = false;
    }

    @Override
    public AttachmentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_homework_attachment_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(final AttachmentsAdapter.ViewHolder holder, int position) {
        Attachment attachment = attachments.get(position);
        // Name priority is the tail of the local path, then the stored file name, then the tail of
        // the URL. For example, with an empty local path, an empty file name and a URL ending in
        // /docs/sheet.pdf, the row shows sheet.pdf.
        if (TextUtils.isEmpty(attachment.getLocalPath()))
            if (TextUtils.isEmpty(attachment.getFileName()))
                holder.tv_attachment_name.setText(getFileNameFromPath(attachment.getUrl()));
            else
                holder.tv_attachment_name.setText(attachment.getFileName());
        else
            holder.tv_attachment_name.setText(getFileNameFromPath(attachment.getLocalPath()));
        // Only an upload state of 2 shows the failure label. Every other value hides it, which
        // also resets a recycled row.
        if (attachment.getIsUploaded() == 2) {
            holder.tv_attachment_failed.setVisibility(View.VISIBLE);
        } else {
            holder.tv_attachment_failed.setVisibility(View.GONE);
        }
        // The extension comes from the local path when one exists, otherwise from the URL, and it
        // keeps its leading dot.
        String extension = TextUtils.isEmpty(attachment.getLocalPath()) ? getFileExtension(attachment.getUrl()) : getFileExtension(attachment.getLocalPath());
        holder.iv_attachment_icon.setImageResource(FileUtils.getFileIcon(extension));

        File file;
        // Uses the same batch or session-scoped lookup as the click handler to find an existing
        // copy.
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            if (hasSessionInfo) {
                file = DownloadManager.INSTANCE.getFile(context, attachment, batchId, sessionId, contentTitle);
            } else {
                file = DownloadManager.INSTANCE.getFile(context, attachment, batchId);
            }
        } else {
            file = new File(attachment.getLocalPath());
        }
        // A null file from DownloadManager counts as not downloaded and shows the download icon.
        if (file != null && file.exists())
            holder.iv_download_attachment.setVisibility(View.GONE);
        else
            holder.iv_download_attachment.setVisibility(View.VISIBLE);
        if (removable)
            holder.iv_remove.setVisibility(View.VISIBLE);
        else
            holder.iv_remove.setVisibility(View.GONE);

    }

    public String getFileNameFromPath(String url) {
        // Returns everything after the last slash, so a/b/notes.pdf gives notes.pdf. With no
        // slash, lastIndexOf gives -1 and the whole string is returned. The argument must not be
        // null.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    // Unless all items are to be shown, the list is collapsed to at most two attachments
    @Override
    public int getItemCount() {
        // Example: with five attachments and showAll false this returns 2, and with one it returns
        // 1. Once showAll is true, all five are counted.
        if (attachments.size() > 0 && !showAll) {
            if (attachments.size() > 1) {
                return 2;
            }
            return attachments.size();
        } else
            return attachments.size();
    }

    public String getFileExtension(String url) {
        // Keeps the dot, so notes.pdf gives .pdf. The string needs a dot, because lastIndexOf
        // returns -1 otherwise and substring(-1) throws.
        return url.substring(url.lastIndexOf("."));
    }

    public void replaceAttachment(int indexToReplace, Attachment attachment) {
        // An index at or past the end is ignored. Only the replaced row is rebound.
        if (indexToReplace < attachments.size()) {
            attachments.set(indexToReplace, attachment);
            notifyItemChanged(indexToReplace);
        }
    }

    public void addAttachments(ArrayList<Attachment> attachments) {
        // Appends into the same list object the constructor received, so the caller's list grows
        // too.
        this.attachments.addAll(attachments);
        notifyDataSetChanged();
    }

    public void clearAttachments() {
        this.attachments.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Attachment> getAttachments() {
        return this.attachments;
    }

    public final void sendAnalyticsEvent(String action, String attachType) {
        // Tracking exceptions are logged and not rethrown, so they do not reach the click handler
        // that sent the event.
        try {
            HashMap<String, Object> analyticsMap = new HashMap<>();
            analyticsMap.put("ACTION", action);
            // A null type is left out of the map rather than stored as null.
            if (attachType != null) {
                analyticsMap.put("attachmentType", attachType);
            }
            EventTracker.INSTANCE.trackEvent(analyticsMap, context);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void setActionsEnabled(boolean enable) {
        actionsEnabled = enable;
    }

    public interface AttachmentListener {
        void onAttachmentRemoved(Attachment attachment);

        void onAttachmentBlocked();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_attachment_icon)
        public ImageView iv_attachment_icon;

        @BindView(R.id.tv_attachment_name)
        public TextView tv_attachment_name;

        @BindView(R.id.rl_attachment_item)
        public RelativeLayout rl_attachment_item;

        @BindView(R.id.progress_bar)
        public ProgressBar progressBar;

        @BindView(R.id.iv_remove)
        public ImageView iv_remove;

        @BindView(R.id.tv_attachment_failed)
        public TextView tv_attachment_failed;

        @BindView(R.id.iv_download_attachment)
        public ImageView iv_download_attachment;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            iv_remove.setOnClickListener(view -> {
                // A position of -1 means the row has no current adapter position, for example
                // while it is being removed, so the tap is ignored.
                if (getAdapterPosition() == -1) {
                    return;
                }
                String localPath = attachments.get(getAdapterPosition()).getLocalPath();
                // Reports the extension without its dot, taken from the local path. With no local
                // path, no type is reported.
                sendAnalyticsEvent("Assignment Attachment cancel click", localPath == null ? null : localPath.substring(localPath.lastIndexOf(".") + 1));

                // The listener is called before removal, so it receives the attachment while it is
                // still in the list.
                if (listener != null) {
                    listener.onAttachmentRemoved(attachments.get(getAdapterPosition()));
                }
                // Removes from the list first, then notifies. getAdapterPosition is read before
                // the notification, so it still refers to the removed row.
                attachments.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
            });
        }

        /**
         * Bound to both the whole row and the download icon, so either tap takes this path.
         */
        @OnClick({R.id.rl_attachment_item, R.id.iv_download_attachment})
        public void onAttachmentClicked() {
            if (getAdapterPosition() == -1) {
                return;
            }

            // The listener must be set whenever actions are disabled, because it is called here
            // without a null check.
            if (!actionsEnabled) {
                listener.onAttachmentBlocked();
                return;
            }

            // The download icon is hidden on any permitted tap, before it is known whether a
            // download will start.
            if (iv_download_attachment.getVisibility() == View.VISIBLE)
                iv_download_attachment.setVisibility(View.GONE);

            // A visible progress bar marks a download already running from this row, so a second
            // tap only shows a wait message.
            if (progressBar.getVisibility() == View.VISIBLE) {
                Toast.makeText(context, "Downloading please wait!!", Toast.LENGTH_SHORT).show();
                return;
            }
            final Attachment attachment = attachments.get(getAdapterPosition());
            // Attachments without a local path are opened from their download location or
            // downloaded first. The session-scoped location is used only after setSessionInfo.
            if (attachment.getLocalPath() == null || TextUtils.isEmpty(attachment.getLocalPath())) {
                if (hasSessionInfo) {
                    if (DownloadManager.INSTANCE.isDownloaded(context, attachment, batchId, sessionId, contentTitle))
                        FileUtils.openFile(context, DownloadManager.INSTANCE.getFile(context, attachment, batchId, sessionId, contentTitle));
                    else {
                        // The progress bar is shown before the download starts, so taps during the
                        // download hit the check above.
                        progressBar.setVisibility(View.VISIBLE);
                        DownloadManager.INSTANCE.download(context, attachment, batchId, sessionId, contentTitle, new DownloadCallback() {
                            @Override
                            public void onDownloadFailed(String error) {
                                Toast.makeText(context, "Download failed, try again", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                Intent intent = new Intent(context, PdfViewerActivity.class);
                                intent.putExtra("PARAM_DOC_URL", attachment.getUrl());
                                context.startActivity(intent);
                            }

                            @Override
                            public void onDownloadSuccess(String filePath) {
                                FileUtils.openFile(context, new File(filePath));
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        Toast.makeText(context, "Downloading..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (DownloadManager.INSTANCE.isDownloaded(context, attachment, batchId))
                        FileUtils.openFile(context, DownloadManager.INSTANCE.getFile(context, attachment, batchId));
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        DownloadManager.INSTANCE.download(context, attachment, batchId, new DownloadCallback() {
                            @Override
                            public void onDownloadFailed(String error) {
                                Toast.makeText(context, "Download failed, try again", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                Intent intent = new Intent(context, PdfViewerActivity.class);
                                intent.putExtra("PARAM_DOC_URL", attachment.getUrl());
                                context.startActivity(intent);
                            }

                            @Override
                            public void onDownloadSuccess(String filePath) {
                                FileUtils.openFile(context, new File(filePath));
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        Toast.makeText(context, "Downloading..", Toast.LENGTH_SHORT).show();
                    }

                }

            }
            else {
                // A local path is opened directly, with no download and no existence check.
                FileUtils.openFile(context, new File(attachment.getLocalPath()));
            }
        }
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    /**
     * A null title keeps the previous contentTitle, which starts as an empty string; sessionId is
     * stored even when null. There is no notify, so rows already bound keep their download icon
     * state until they are rebound.
     */
    public void setSessionInfo(String id, String title) {
        this.sessionId = id;
        if (title != null) {
            this.contentTitle = title;
        }
        hasSessionInfo = true;
    }

    public void setRemovable(boolean removable) {
        // Also forces showAll to true, so every attachment is listed. Passing false later still
        // leaves all rows shown.
        this.removable = removable;
        showAll = true;
        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }
}
