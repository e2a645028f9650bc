/*
 * Uploads a list of local files one after another in a dialog that cannot be dismissed by back or
 * outside taps. onCreate starts uploadNext, and each upload's callback adds exactly one result and
 * starts the next upload. Because of this, results line up with paths by index. The dialog ends
 * only with the listener's onUploadComplete, carrying every result, or with onCancelled from the
 * cancel button.
 */
package co.valmera.app.ui.common.upload;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.widgets.upload.UploadListener;
import co.valmera.app.utils.ProfileImageUploader;
import co.valmera.gca.R;

/**
 * Uploads picked files one after another, showing which one is on its way; the listener gets every file back,
 * uploaded (isUploaded 1, with the server's url) or failed (isUploaded 2), each with its local path (the callers find
 * their picked file by it), or hears the cancel.
 */
public class AttachmentUploadDialog extends Dialog {
    /**
     * Read by index; results.size() is the index of the file being uploaded.
     */
    private final ArrayList<String> paths;
    private final DataManager dataManager;
    private final UploadResultListener listener;
    private final ArrayList<Attachment> results = new ArrayList<>();
    /**
     * The upload in progress, replaced for each file and kept so that the cancel button can stop
     * it.
     */
    private ProfileImageUploader upload;
    private TextView progressText;

    public AttachmentUploadDialog(Context context, ArrayList<String> paths, DataManager dataManager, UploadResultListener listener) {
        super(context);
        this.paths = paths;
        this.dataManager = dataManager;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attachment_upload);
        // With back and outside taps ignored, only the cancel button or the last upload can close
        // the dialog.
        setCancelable(false);
        progressText = findViewById(R.id.tv_upload_progress);
        Button cancel = findViewById(R.id.b_cancel_upload);
        cancel.setOnClickListener(v -> {
            if (upload != null) upload.cancel(true);
            dismiss();
            // The listener hears onCancelled after the dismiss, and the results gathered so far
            // are not passed on.
            listener.onCancelled();
        });
        uploadNext();
    }

    private void uploadNext() {
        // Done once every path has a result; an empty paths list completes at once with an empty
        // list.
        if (results.size() == paths.size()) {
            dismiss();
            listener.onUploadComplete(results);
            return;
        }
        String path = paths.get(results.size());
        // The position shown is 1-based, so the third of five files shows 3 and 5.
        progressText.setText(getContext().getString(R.string.uploading_file_of, results.size() + 1, paths.size()));
        upload = new ProfileImageUploader(new File(path), dataManager);
        upload.setListener(new UploadListener() {
            @Override
            public void onProgress(Long progress) {
            }

            @Override
            public void onSuccess(Attachment attachment) {
                attachment.setLocalPath(path);
                // 1 marks a file as uploaded; the server's attachment is kept and only gets the
                // local path added.
                attachment.setIsUploaded(1);
                results.add(attachment);
                uploadNext();
            }

            @Override
            public void onError(Exception exception) {
                Attachment failed = new Attachment();
                failed.setLocalPath(path);
                // A failed file gets an empty url and isUploaded 2, and the loop carries on, so
                // one failure does not stop the remaining files.
                failed.setUrl("");
                failed.setIsUploaded(2);
                results.add(failed);
                uploadNext();
            }
        });
        upload.execute();
    }

    /** How the upload ended. */
    public interface UploadResultListener {
        void onUploadComplete(ArrayList<Attachment> attachments);

        void onCancelled();
    }
}
