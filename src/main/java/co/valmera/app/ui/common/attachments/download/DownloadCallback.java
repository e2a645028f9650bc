/*
 * Two outcomes of a download: success gives the file path, failure gives an error text.
 */
package co.valmera.app.ui.common.attachments.download;

/** The end of an attachment download ({@link co.valmera.app.utils.DownloadManager}), told on the main thread. */
public interface DownloadCallback {
    void onDownloadSuccess(String filePath);

    void onDownloadFailed(String error);
}
