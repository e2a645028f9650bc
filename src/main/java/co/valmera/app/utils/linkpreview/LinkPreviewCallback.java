/*
 * LinkPreviewFetcher calls both methods on the main thread.
 */
package co.valmera.app.utils.linkpreview;

/** Hears whether a link's preview could be read. */
public interface LinkPreviewCallback {
    void onPreviewReady(LinkMetadata data, boolean parseSuccess);

    void onPreviewFailed();
}
