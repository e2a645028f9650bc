/*
 * Lists attachments as rows and decides, for each, its label, type icon, image preview and whether
 * a download icon or progress bar shows, from the attachment's local path, any already-downloaded
 * file and an offline flag. onCreateViewHolder builds a holder whose constructor binds its views
 * and applies the showRemove and showDownload flags; onBindViewHolder then sets the per-row state.
 * The holder is an inner class, so its tap handlers read the adapter's context, presenter,
 * attachments list and offline flag directly, and decide what a tap does partly from the
 * visibility that binding left on the download icon and progress bar. Removal is passed to the
 * listener set with setRemoveListener.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.gca.R;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.ui.common.attachments.download.DownloadCallback;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ImageLoader;

/**
 * The adapter for recyclerview
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.AttachmentViewHolder> {


    public boolean showDownload;
    /**
     * Applied once in each holder's constructor; binding never changes the remove icon's
     * visibility afterwards.
     */
    public boolean showRemove;
    public Context context;
    /**
     * Held by reference and indexed by adapter position, so callers that change it must notify the
     * adapter; a null list makes getItemCount throw.
     */
    public ArrayList<Attachment> attachments;

    /**
     * Boxed, so it must not be set to null: every check unboxes it with !offline.
     */
    public Boolean offline = false;

    /**
     * Supplies the file name, type, image URL and download directory that rows derive from a URL
     * or path.
     */
    public BasePresenter<? extends BaseView> presenter;

    //Required to support attachment removing
    public OnAttachmentRemoveListener removeListener;

    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, BasePresenter<? extends BaseView> presenter,
                              boolean showDownload, boolean showRemove) {
        this.context = context;
        this.attachments = attachments;
        this.presenter = presenter;
        this.showDownload = showDownload;
        this.showRemove = showRemove;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Until a listener is set, taps on the remove icon do nothing.
     */
    public void setRemoveListener(OnAttachmentRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    /**
     * Only stores the flag; rows already bound keep their old state until they are bound again.
     */
    public void setOffline(Boolean offline) {
        this.offline = offline;
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
        // Label choice: a local path wins and is shortened by the presenter; otherwise the stored
        // file name; otherwise a name taken from the URL. For example, an attachment with no local
        // path and an empty file name is labelled with presenter.getFileName of its URL.
        Attachment attachment = attachments.get(position);

        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            if (TextUtils.isEmpty(attachment.getFileName())) {
                holder.tv_attachment.setText(presenter.getFileName(attachment.getUrl()));
            } else {
                holder.tv_attachment.setText(attachment.getFileName());
            }
        } else {
            holder.tv_attachment.setText(presenter.getFileName(attachment.getLocalPath()));
        }

        // Online, the type comes from the same source as the file: the local path if set, else the
        // URL.
        if (!offline) {
            String fileType;
            if (TextUtils.isEmpty(attachment.getLocalPath())) {
                fileType = presenter.getFileType(attachment.getUrl());
            } else {
                fileType = presenter.getFileType(attachment.getLocalPath());
            }
            holder.iv_attachment_type.setImageResource(FileUtils.getFileIcon(fileType));

            File fileToShow;
            if (TextUtils.isEmpty(attachment.getLocalPath())) {
                // getFile may return null, which the exists checks below treat like a missing
                // file.
                fileToShow = DownloadManager.INSTANCE.getFile(context, attachment, presenter.getDownloadDirectory());
            } else {
                fileToShow = new File(attachment.getLocalPath());
            }
            // For an image, a local copy is shown from disk and the download icon hidden; without
            // one the remote image loads behind a placeholder and the icon offers the download.
            if (FileUtils.isImage(fileType)) {
                holder.iv_attachment.setVisibility(View.VISIBLE);
                if (fileToShow != null && fileToShow.exists()) {
                    ImageLoader.loadImage(holder.iv_attachment, fileToShow.getAbsolutePath());
                    holder.iv_download_attachment.setVisibility(View.GONE);
                } else {
                    ImageLoader.loadImageWithPlaceholder(holder.iv_attachment, presenter.getImageUrl(attachment.getUrl()),
                            ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.notification_placeholder));
                    holder.iv_download_attachment.setVisibility(View.VISIBLE);

                }
            } else {
                // Non-image rows get no preview; the download icon shows only while no local copy
                // exists.
                holder.iv_attachment.setVisibility(View.GONE);
                if (fileToShow != null && fileToShow.exists()) {
                    holder.iv_download_attachment.setVisibility(View.GONE);
                } else {
                    holder.iv_download_attachment.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Offline rows never offer a download; the type comes from the format field, falling
            // back to the URL.
            holder.iv_download_attachment.setVisibility(View.GONE);
            String fileType;
            if (TextUtils.isEmpty(attachment.getFormat())) {
                fileType = presenter.getFileType(attachment.getUrl());
            } else {
                fileType = attachment.getFormat();
            }
            if (FileUtils.isImage(fileType)) {
                holder.iv_attachment.setVisibility(View.VISIBLE);
                // The null is cast to String to select that overload of loadImage.
                ImageLoader.loadImage(holder.iv_attachment, presenter.getImageUrl(attachment.getUrl()), (String) null);
                holder.iv_download_attachment.setVisibility(View.GONE);
            } else {
                holder.iv_attachment.setVisibility(View.GONE);
            }

        }
    }


    public interface OnAttachmentRemoveListener {
        void onAttachmentRemove(Attachment attachment);
    }

    /**
     * Not static, so each holder reads the adapter's current fields rather than copies.
     */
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


        public AttachmentViewHolder(View itemView) {
            super(AttachmentsAdapter.this.context, itemView);
            ButterKnife.bind(this, itemView);
            // Hidden at first; only a started download shows it.
            pb_downloading.setVisibility(View.GONE);
            if (showRemove) iv_remove_attachment.setVisibility(View.VISIBLE);
            else iv_remove_attachment.setVisibility(View.GONE);
            if (showDownload) iv_download_attachment.setVisibility(View.VISIBLE);
            else iv_download_attachment.setVisibility(View.GONE);
        }

        /**
         * Offline taps are ignored. Online, a visible download icon means no local copy yet, so
         * the tap starts a download; a visible progress bar means one is running, so the user is
         * told to wait; otherwise the local file is opened if it exists.
         */
        @OnClick({R.id.iv_attachment, R.id.ll_options})
        public void onAttachmentImageClicked() {
            if (!offline) {
                if (iv_download_attachment.getVisibility() == View.VISIBLE) {
                    onAttachmentDownloadClicked();

                } else {
                    if (pb_downloading.getVisibility() == View.VISIBLE) {
                        showToast("Downloading attachment, Wait !!");
                    } else {
                        // NO_POSITION means the row is being removed or not yet laid out, so
                        // nothing is opened.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            Attachment attachment = attachments.get(position);
                            File fileToOpen;
                            if (TextUtils.isEmpty(attachment.getLocalPath())) {
                                fileToOpen = DownloadManager.INSTANCE.getFile(context, attachment, presenter.getDownloadDirectory());
                            } else {
                                fileToOpen = new File(attachment.getLocalPath());
                            }
                            if (fileToOpen != null && fileToOpen.exists()) {
                                FileUtils.openFile(context, fileToOpen);
                            }
                        }
                    }
                }
            }
        }

        @OnClick(R.id.iv_download_attachment)
        public void onAttachmentDownloadClicked() {
            if (!offline) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Attachment attachment = attachments.get(position);
                    // Swapping the icon for the progress bar before starting makes a second tap on
                    // the image hit the wait branch instead of starting another download.
                    iv_download_attachment.setVisibility(View.GONE);
                    pb_downloading.setVisibility(View.VISIBLE);
                    // The callback keeps the attachment captured here, not the position, because
                    // rows may move while the download runs.
                    DownloadManager.INSTANCE.download(context, attachment, presenter.getDownloadDirectory(), new DownloadCallback() {
                        @Override
                        public void onDownloadSuccess(String filePath) {
                            showToast("Downloaded successfully!");
                            String attachType = presenter.getFileType(attachment.getUrl());
                            if (FileUtils.isImage(attachType)) {
                                ImageLoader.loadImage(iv_attachment, filePath);
                            }
                            pb_downloading.setVisibility(View.GONE);
                            // indexOf finds where the attachment sits now; -1 means it was removed
                            // meanwhile, and rebinding at the found position lets onBindViewHolder
                            // recompute the row's icons.
                            int currentPosition = attachments.indexOf(attachment);
                            if (currentPosition != -1) {
                                notifyItemChanged(currentPosition);
                            }
                        }

                        @Override
                        public void onDownloadFailed(String errorMsg) {
                            showToast("Error downloading file !!\n" + errorMsg);
                            // Restores the download icon so another tap can retry.
                            pb_downloading.setVisibility(View.GONE);
                            iv_download_attachment.setVisibility(View.VISIBLE);
                            Intent intent = new Intent(context, PdfViewerActivity.class);
                            intent.putExtra("PARAM_DOC_URL", attachment.getUrl());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        @OnClick(R.id.iv_remove_attachment)
        public void onRemoveAttachmentClicked() {
            // Both a listener and a valid position are needed; the attachment is looked up at the
            // position current at tap time.
            if (removeListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                removeListener.onAttachmentRemove(attachments.get(getAdapterPosition()));
            }
        }
    }

}
