/*
 * Implements VideoContent for a course video and adds its offline state. The download object is
 * transient, so Gson and Java serialization skip it, while downloadStatus, a plain int, is kept;
 * setDownload keeps the two in step.
 */
package co.valmera.app.data.model.content;

import com.google.android.exoplayer2.offline.Download;

import co.valmera.app.data.model.video.VideoContent;

/**
 * A course video that may be kept offline. Its download is the tracker's (keyed by the url); the
 * status is that download's state (Download.STATE_*), -1 without one.
 */
public class ContentItem implements VideoContent {
    private String id;
    private String name;
    private String url;
    /**
     * Boxed, so a missing limit or position reads as null rather than 0.
     */
    private Integer remainingViews;
    private Long remainingDuration;
    private Long lastSeekPosition;
    private Integer durationLimited;
    private Integer viewCountLimited;
    /**
     * Transient, so it is null after deserialization even when downloadStatus still holds a state.
     */
    private transient Download download;
    private int downloadStatus = -1;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Changes only the status and leaves download as it was, so the two can differ; setDownload
     * sets both.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Download getDownload() {
        return download;
    }

    public void setDownload(Download download) {
        this.download = download;
        // Example: a Download in STATE_COMPLETED sets the status to that constant, while null
        // resets it to -1.
        downloadStatus = download == null ? -1 : download.state;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getVideoUrl() {
        return url;
    }

    @Override
    public Integer getRemainingViews() {
        return remainingViews;
    }

    @Override
    public Long getRemainingDuration() {
        return remainingDuration;
    }

    @Override
    public Long getLastSeekPosition() {
        return lastSeekPosition;
    }

    @Override
    public Integer getDurationLimited() {
        return durationLimited;
    }

    @Override
    public Integer getViewCountLimited() {
        return viewCountLimited;
    }
}
