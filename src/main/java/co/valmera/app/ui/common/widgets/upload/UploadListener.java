/*
 * Receives one upload's outcome, either the file as stored or the exception, with progress counts
 * reported along the way.
 */
package co.valmera.app.ui.common.widgets.upload;

import co.valmera.app.data.model.notices.history.Attachment;

/** The course of a file upload ({@link co.valmera.app.utils.ProfileImageUploader}), told on the main thread. */
public interface UploadListener {
    /** Bytes sent so far. */
    void onProgress(Long progress);

    /** The file as the server keeps it (its url, name and format). */
    void onSuccess(Attachment attachment);

    void onError(Exception exception);
}
