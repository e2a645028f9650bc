/*
 * Two string callbacks that report how an attachment download ended.
 */
package co.valmera.app.ui.base.attachment.download;

/** Hears how the download of an attachment ended: the local path, or why it failed. */
public interface DownloadListener {
    void onDownloaded(String path);

    void onDownloadFailed(String error);
}
