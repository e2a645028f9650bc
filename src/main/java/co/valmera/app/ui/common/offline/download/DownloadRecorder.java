/*
 * One callback through which a download reports its final state, keyed by the download's id.
 */
package co.valmera.app.ui.common.offline.download;

/** Records how a download ended (ExoPlayer's Download.STATE_*), when ("-1" for a failure) and how far it got. */
public interface DownloadRecorder {
    void updateDownloadStatus(String id, int status, String time, float percentDownloaded);
}
