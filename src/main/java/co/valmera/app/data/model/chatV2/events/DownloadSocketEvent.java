/*
 * Immutable notice that a download's state changed. The id is matched against ContentItem's url,
 * and the status holds the same ints as ContentItem.downloadStatus.
 */
package co.valmera.app.data.model.chatV2.events;

/** A download's new state (ExoPlayer's Download.STATE_*), by its id (the content's url), on the socket bus. */
public class DownloadSocketEvent extends BaseSocketEvent {
    private final String id;
    private final int status;

    public DownloadSocketEvent(String id, int status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
