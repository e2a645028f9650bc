/*
 * Sends one file to the server as a streamed request body and reports to an UploadListener on the
 * main thread. The listener is read at each event, so one set after execute still hears later
 * events, and a null listener hears nothing. cancel disposes the subscription held in upload,
 * after which neither results nor progress reach the listener. FileBody streams the file from disk
 * and posts running byte totals as it writes.
 */
package co.valmera.app.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.common.widgets.upload.UploadListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads one file (a picture, a document, a voice note) to the server, which keeps it and answers
 * the attachment with its url. The listener hears the bytes sent, then the attachment or the error,
 * on the main thread.
 */
public class ProfileImageUploader {
    private final File file;
    private final DataManager dataManager;
    private UploadListener listener;
    private Disposable upload;

    public ProfileImageUploader(File file, DataManager dataManager) {
        this.file = file;
        this.dataManager = dataManager;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void execute() {
        // upload is assigned only when subscribe returns; the access token is read at this moment,
        // and the file name goes with the request.
        upload = dataManager.uploadFile(dataManager.getAccessToken(), file.getName(), new FileBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (listener == null) return;
                    // A response without data counts as a failure and is reported as an
                    // IOException.
                    if (response.getData() == null) listener.onError(new IOException("Upload failed"));
                    else listener.onSuccess(response.getData());
                }, error -> {
                    ErrorLogger.log(error);
                    // A Throwable that is not an Exception, such as an Error, is wrapped, so the
                    // listener always gets an Exception.
                    if (listener != null) listener.onError(error instanceof Exception ? (Exception) error : new Exception(error));
                });
    }

    /** Stops the upload; the listener hears nothing more. */
    public void cancel(boolean mayInterruptIfRunning) {
        // The flag is not read. Disposing drops the result handlers, and the progress posts in
        // writeTo check isDisposed.
        if (upload != null) upload.dispose();
    }

    /** The file's bytes, telling the listener how many are sent. */
    private final class FileBody extends RequestBody {
        @Override
        public MediaType contentType() {
            String name = file.getName();
            // The extension is taken after the last dot and lower-cased, so "photo.JPG" looks up
            // "jpg"; an extension with no MIME type is sent as application/octet-stream.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            return MediaType.parse(mime == null ? "application/octet-stream" : mime);
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try (Source source = Okio.source(file)) {
                long sent = 0;
                // Each pass moves up to 8192 bytes into the sink's buffer and flushes them. With
                // full reads, a 20000-byte file reports 8192, 16384, then 20000.
                for (long n; (n = source.read(sink.buffer(), 8192)) != -1; ) {
                    sink.flush();
                    // total is a fresh local, so each posted lambda keeps the count for its own
                    // chunk. sent starts at zero on every writeTo call, so a repeated write
                    // restarts the count.
                    long total = sent += n;
                    AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (listener != null && !upload.isDisposed()) listener.onProgress(total);
                    });
                }
            }
        }
    }
}
