/*
 * Saves attachments fetched over HTTP into the app's own storage and finds them again by the same
 * folder names. getFile builds the path from the downloads folder that ReceiptFileStorage makes,
 * each folder the caller gives and the attachment's cleaned-up name. isDownloaded checks that
 * path, and both download overloads hand it to fetch, which works on an RxJava io thread and
 * reports to the DownloadCallback on the main thread. ReceiptFileStorage also makes the recordings
 * folder for voice notes, preferring external app storage and falling back to internal storage.
 */
package co.valmera.app.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.attachments.download.DownloadCallback;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads attachments over HTTP into the app's own storage and finds them there again. A
 * download is kept under the folders its caller names (a batch, a batch's session, a study
 * material key, ...), so the same names find it later: downloads/&lt;folders...&gt;/&lt;file name&gt;.
 */
public final class DownloadManager {
    /**
     * The private constructor makes this the only instance, so every download shares one
     * OkHttpClient and its connection pool.
     */
    public static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();

    private DownloadManager() {
    }

    /** Where the attachment is (or would be) kept; null when it has neither a name nor a url. */
    public File getFile(Context context, Attachment attachment, String... folders) {
        // Without a name there is no path, and callers get null.
        String name = fileName(attachment);
        if (name == null) return null;
        // getStorageDir creates the downloads folder on every call if it is missing.
        File dir = new File(ReceiptFileStorage.getStorageDir(context));
        // String.valueOf turns a null folder into "null" instead of failing. Each folder is
        // cleaned up, so "a/b" becomes the single folder "a_b" and not two levels.
        for (String folder : folders) dir = new File(dir, safe(String.valueOf(folder)));
        return new File(dir, name);
    }

    public boolean isDownloaded(Context context, Attachment attachment, String... folders) {
        File file = getFile(context, attachment, folders);
        // An existing file counts as downloaded; its size and contents are not checked.
        return file != null && file.exists();
    }

    public void download(Context context, Attachment attachment, String folder, DownloadCallback callback) {
        // The file lands at downloads/<folder>/<name>. A null target from getFile still reaches
        // fetch, which reports the failure through the callback.
        fetch(attachment, getFile(context, attachment, folder), callback);
    }

    public void download(Context context, Attachment attachment, String batchId, String sessionId, String contentTitle,
                         DownloadCallback callback) {
        // isDownloaded has to be given batchId, sessionId and contentTitle in this same order to
        // find the file again.
        fetch(attachment, getFile(context, attachment, batchId, sessionId, contentTitle), callback);
    }

    /** Fetches the attachment's url into the file (through a ".part" file, so a broken download leaves nothing). */
    private void fetch(Attachment attachment, File target, DownloadCallback callback) {
        // Everything inside runs on the io scheduler, and any exception thrown here ends up in the
        // error handler below.
        Single.fromCallable(() -> {
            // A missing name or url fails before any network call is made.
            if (target == null || TextUtils.isEmpty(attachment.getUrl())) throw new IOException("No file to download");
            File part = new File(target.getPath() + ".part");
            // The result of mkdirs is ignored. A folder that cannot be made shows up as a
            // FileOutputStream failure.
            target.getParentFile().mkdirs();
            // execute blocks this io thread, and try-with-resources closes the response and its
            // body.
            try (Response response = client.newCall(new Request.Builder().url(attachment.getUrl()).build()).execute()) {
                // e.g. a 404 fails with the message "HTTP 404", which becomes the callback's
                // failure message.
                if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the body.
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
            }
            // The target name appears only after the whole body is written, so isDownloaded never
            // sees a half-written file under that name.
            if (!part.renameTo(target)) throw new IOException("Cannot save " + target.getName());
            return target;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> callback.onDownloadSuccess(file.getPath()), error -> {
                    // The error is logged first and then its message goes to the caller; the
                    // message may be null.
                    ErrorLogger.log(error);
                    callback.onDownloadFailed(error.getMessage());
                });
    }

    /** The attachment's own file name, else the last part of its url. */
    private static String fileName(Attachment attachment) {
        String name = attachment.getFileName();
        // e.g. a url whose path ends in /files/report.pdf gives report.pdf, because
        // getLastPathSegment ignores any query.
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(attachment.getUrl())) name = Uri.parse(attachment.getUrl()).getLastPathSegment();
        return TextUtils.isEmpty(name) ? null : safe(name);
    }

    private static String safe(String name) {
        // Keeps letters, digits, dot, underscore, space and hyphen; e.g. "Week 1: Notes.pdf"
        // becomes "Week 1_ Notes.pdf".
        return name.replaceAll("[^A-Za-z0-9._ -]", "_");
    }

    /** The app's own files: what it downloads (receipts, documents) and the voice notes it records. */
    public static final class ReceiptFileStorage {
        private ReceiptFileStorage() {
        }

        /** The folder downloads go to (made if missing). */
        public static String getStorageDir(Context context) {
            File dir = new File(root(context), "downloads");
            // The result of mkdirs is ignored, so the path is returned even when the folder could
            // not be made.
            dir.mkdirs();
            return dir.getPath();
        }

        /** A downloaded file by its name (it may not exist yet). */
        public static File getFile(Context context, String fileName) {
            return new File(getStorageDir(context), fileName);
        }

        /** A new, empty file for a voice note (MPEG-4 audio); null when none can be made. */
        public static File createRecordingFile(Context context) {
            File dir = new File(root(context), "recordings");
            try {
                // createTempFile puts a random part between voice_ and .m4a, so each call makes a
                // new, distinct empty file.
                return dir.isDirectory() || dir.mkdirs() ? File.createTempFile("voice_", ".m4a", dir) : null;
            } catch (IOException e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        private static File root(Context context) {
            // getExternalFilesDir can return null when shared storage is not available, and the
            // internal files folder is used then.
            File external = context.getExternalFilesDir(null);
            return external != null ? external : context.getFilesDir();
        }
    }
}
