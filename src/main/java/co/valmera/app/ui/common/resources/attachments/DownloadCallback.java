package co.valmera.app.ui.common.resources.attachments;

import android.widget.Toast;

import java.io.File;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.freeresources.studymaterial.AttachmentDetailsAdapter;
import co.valmera.app.utils.FileUtils;

/** The end of a study-material file's download from its row: the spinner of the row that shows it stops and the file opens. */
public class DownloadCallback implements co.valmera.app.ui.common.attachments.download.DownloadCallback {
    private final AttachmentDetailsAdapter.ViewHolder holder;
    private final Attachment attachment;

    public DownloadCallback(AttachmentDetailsAdapter.ViewHolder holder, Attachment attachment) {
        this.holder = holder;
        this.attachment = attachment;
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        holder.onDownloadEnded(attachment);
        FileUtils.openFile(holder.itemView.getContext(), new File(filePath));
    }

    @Override
    public void onDownloadFailed(String error) {
        holder.onDownloadEnded(attachment);
        Toast.makeText(holder.itemView.getContext(), "Could not download " + attachment.getFileName(), Toast.LENGTH_SHORT).show();
    }
}
