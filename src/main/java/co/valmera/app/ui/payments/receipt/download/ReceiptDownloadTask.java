/*
 * AsyncTask that does the whole download in doInBackground, so every listener callback runs on the
 * background thread. The listener supplies the target file and receives each status together with
 * the request's arg1. onDownloadFinished follows every run, whatever the outcome.
 */
package co.valmera.app.ui.payments.receipt.download;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one receipt (the message's bundle: "param_download_url"; arg1: the service start it belongs to) into
 * the file the listener names after the link's last segment, reporting 1 (in progress), 2 (done) or 3 (failed).
 */
public class ReceiptDownloadTask extends AsyncTask<Message, Void, Void> {

    public interface DownloadProgressListener {
        void onDownloadUpdate(int status, int requestId, File file, long size, long complete);

        File getDownloadFile(String fileName);

        void onDownloadFinished(int startId);
    }

    /**
     * Must be set before the task runs, since every step reports through it.
     */
    private DownloadProgressListener listener;

    public void setListener(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Message... messages) {
        Message message = messages[0];
        String url = message.getData() == null ? null : message.getData().getString("param_download_url");
        File file = null;
        try {
            file = listener.getDownloadFile(Uri.parse(url).getLastPathSegment());
            // Sizes are reported as -1 while in progress and on failure.
            listener.onDownloadUpdate(1, message.arg1, file, -1, -1);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
            // getContentLengthLong gives -1 when the server sends no length, so size may be -1
            // even on success. complete counts the bytes actually written.
            long size = connection.getContentLengthLong(), complete = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; complete += n) out.write(buffer, 0, n);
            }
            listener.onDownloadUpdate(2, message.arg1, file, size, complete);
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a null or unparsable link ends as status 3. Any
            // partly written file is deleted.
            if (file != null) file.delete();
            listener.onDownloadUpdate(3, message.arg1, file, -1, -1);
        }
        listener.onDownloadFinished(message.arg1);
        return null;
    }
}
