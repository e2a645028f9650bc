/*
 * Lists a homework's attachments. Each row shows a display name, a type icon and an upload-failed
 * label, plus remove and download icons depending on the flags given to the constructor. Binding
 * uses the attachment's local path or its URL to choose the name and icon and to check whether a
 * copy is already on the device; the presenter supplies name and type parsing and the download
 * directory. A tap either goes to the listener's fallback, opens a local or already downloaded
 * file, or starts a download through DownloadManager and opens the result. A remove tap is
 * reported to analytics and then to the listener.
 */
package co.valmera.app.ui.tutor.batchdetails.homework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.AttachmentPresenter;
import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.common.attachments.download.DownloadCallback;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.DownloadManager;

public class HomeworkAttachmentAdapter extends RecyclerView.Adapter<HomeworkAttachmentAdapter.AttachmentViewHolder> {

    public Context context;
    public ArrayList<Attachment> attachments;
    public boolean canRemove, canDownload;
    public OnAttachmentActionListener listener;
    /**
     * Until setClickable(true) is called, every tap handled by onAttachmentImageClicked only calls
     * the listener's onFallbackClicked.
     */
    public boolean clickable = false;
    public AttachmentPresenter<? extends BaseView> presenter;

    public HomeworkAttachmentAdapter(Context context, ArrayList<Attachment> attachments,
                                     AttachmentPresenter<? extends BaseView> presenter, boolean canDownload, boolean canRemove) {
        this.context = context;
        this.attachments = attachments;
        this.presenter = presenter;
        this.canDownload = canDownload;
        this.canRemove = canRemove;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_homework_attachments, parent, false));
    }

    public void setListener(OnAttachmentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Positions at or beyond the list size are ignored; a negative position is not checked and
     * makes set throw. With three attachments, position 3 does nothing, while position 2 replaces
     * the last row and redraws only that row.
     */
    public void replaceAttachment(int position, Attachment attachment) {
        if (position < attachments.size()) {
            attachments.set(position, attachment);
            notifyItemChanged(position);
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {

        Attachment attachment = attachments.get(position);
        // The display name prefers the local path, then the stored file name, then a name the
        // presenter derives from the URL, so an empty file name still produces a label.
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            if (TextUtils.isEmpty(attachment.getFileName())) {
                holder.tv_attachment.setText(presenter.getFileName(attachment.getUrl()));

            } else {
                holder.tv_attachment.setText(attachment.getFileName());
            }
        } else {
            holder.tv_attachment.setText(presenter.getFileName(attachment.getLocalPath()));
        }

        // upload status 2 means the upload failed
        if (attachment.getIsUploaded() == 2) {
            holder.tv_attachment_failed.setVisibility(View.VISIBLE);
        } else {
            holder.tv_attachment_failed.setVisibility(View.GONE);
        }

        String fileExtension = TextUtils.isEmpty(attachment.getLocalPath()) ? presenter.getFileType(attachment.getUrl()) : presenter.getFileType(attachment.getLocalPath());
        holder.iv_attachment_type.setImageResource(FileUtils.getFileIcon(fileExtension));

        File attachmentFile;

        // Without a local path, the expected download location comes from DownloadManager; a null
        // result is treated by the next check as not downloaded.
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            attachmentFile = DownloadManager.INSTANCE.getFile(context, attachment, presenter.getDownloadDirectory());
        } else {
            attachmentFile = new File(attachment.getLocalPath());
        }

        // This runs on every bind and sets the download icon's visibility from whether the file
        // exists, replacing the value the holder constructor set from canDownload.
        if (attachmentFile != null && attachmentFile.exists()) {
            holder.iv_download_attachment.setVisibility(View.GONE);
        } else {
            holder.iv_download_attachment.setVisibility(View.VISIBLE);
        }

    }

    public class AttachmentViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_attachment)
        public ImageView iv_attachment;
        @BindView(R.id.iv_attachment_type)
        public ImageView iv_attachment_type;
        @BindView(R.id.tv_attachment)
        public TextView tv_attachment;
        @BindView(R.id.iv_remove_attachment)
        public ImageView iv_remove_attachment;
        @BindView(R.id.iv_download_attachment)
        public ImageView iv_download_attachment;
        @BindView(R.id.pb_downloading)
        public ProgressBar pb_downloading;
        @BindView(R.id.tv_attachment_failed)
        public TextView tv_attachment_failed;

        public AttachmentViewHolder(View itemView) {
            super(context, itemView);

            ButterKnife.bind(this, itemView);
            // The progress bar starts hidden because onAttachmentImageClicked treats a visible bar
            // as a download already running for this row.
            pb_downloading.setVisibility(View.GONE);
            if (canRemove) {
                iv_remove_attachment.setVisibility(View.VISIBLE);
            } else {
                iv_remove_attachment.setVisibility(View.GONE);
            }

            if (canDownload) {
                iv_download_attachment.setVisibility(View.VISIBLE);
            } else {
                iv_download_attachment.setVisibility(View.GONE);
            }
        }

        @OnClick({R.id.iv_attachment, R.id.iv_download_attachment, R.id.ll_options})
        public void onAttachmentImageClicked() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (!clickable) {
                listener.onFallbackClicked();

                return;
            }

            // The download icon is hidden at the start of every accepted tap, whichever branch
            // follows, and stays hidden until the row is next bound.
            if (iv_download_attachment.getVisibility() == View.VISIBLE) {
                iv_download_attachment.setVisibility(View.GONE);
            }

            // A visible progress bar means this row already started a download, so a second tap
            // shows a toast instead of starting another.
            if (pb_downloading.getVisibility() == View.VISIBLE) {
                Toast.makeText(context, "Downloading please wait!!", Toast.LENGTH_SHORT).show();
                return;
            }

            Attachment attachment = attachments.get(getAdapterPosition());

            // A file is opened from its local path first, then from a copy DownloadManager reports
            // as downloaded into the presenter's directory, and is downloaded only if neither
            // exists.
            if (attachment.getLocalPath() != null && !TextUtils.isEmpty(attachment.getLocalPath())) {
                FileUtils.openFile(context, new File(attachment.getLocalPath()));
            } else if (DownloadManager.INSTANCE.isDownloaded(context, attachment, presenter.getDownloadDirectory())) {
                FileUtils.openFile(context, DownloadManager.INSTANCE.getFile(context, attachment, presenter.getDownloadDirectory()));
            } else {
                pb_downloading.setVisibility(View.VISIBLE);
                DownloadManager.INSTANCE.download(context, attachment, presenter.getDownloadDirectory(), new DownloadCallback() {
                    @Override
                    public void onDownloadFailed(String url) {
                        Toast.makeText(context, "Download failed, try again", Toast.LENGTH_SHORT).show();
                        pb_downloading.setVisibility(View.GONE);
                        Intent intent = new Intent(context, PdfViewerActivity.class);
                        intent.putExtra("PARAM_DOC_URL", attachment.getUrl());
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDownloadSuccess(String fileName) {
                        FileUtils.openFile(context, new File(fileName));
                        pb_downloading.setVisibility(View.GONE);
                    }
                });
            }
        }

        @OnClick(R.id.iv_remove_attachment)
        public void onRemoveAttachmentClicked() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            String fileURL = attachments.get(getAdapterPosition()).getLocalPath();
            // The extension is the text after the last dot of the local path, for example "pdf"
            // from "/files/notes.pdf". A path with no dot yields the whole path, because
            // lastIndexOf returns -1 and the substring starts at 0. Analytics are sent before the
            // listener check, so the event is recorded even when no listener is set.
            sendAnalytics("Assignment Attachment cancel click", fileURL != null ? fileURL.substring(fileURL.lastIndexOf(".") + 1) : null);
            if (listener == null || getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            listener.onAttachmentRemoved(attachments.get(getAdapterPosition()));
        }
    }

    /**
     * Builds an event map with the ACTION key and, only when an extension is known,
     * attachmentType. Any exception from building or tracking the event is logged and swallowed,
     * so it does not reach the click handler.
     */
    public final void sendAnalytics(String key, String extension) {
        try {
            HashMap<String, Object> analyticsValues = new HashMap<>();
            analyticsValues.put("ACTION", key);

            if (extension != null)
                analyticsValues.put("attachmentType", extension);

            AnalyticsTracker.track(analyticsValues, context);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public interface OnAttachmentActionListener {

        void onAttachmentRemoved(Attachment attachment);

        void onFallbackClicked();
    }
}
