/*
 * Read-only video details filled reflectively. Getters below the snippet substitute safe defaults.
 * With a non-null snippet, getSnippet().getThumbnails().getMediumVal().getUrl() returns null
 * rather than throwing. getSnippet and getContentDetails themselves can still return null.
 */
package co.valmera.app.data.model.resources;

/** A YouTube video's details as the server gives them for a link: title, thumbnails, live state and duration. */
public class YoutubeItem {
    private String id;
    private Snippet snippet;
    private ContentDetails contentDetails;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    /**
     * Each constant carries the exact string used in liveBroadcastContent, so callers compare with
     * getValue() rather than the enum name.
     */
    public enum LIVE_VIDEO_OPTIONS {
        LIVE("live"), NONE("none"), UPCOMING("upcoming");

        private final String value;

        LIVE_VIDEO_OPTIONS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Snippet {
        private String title;
        private String liveBroadcastContent;
        private Thumbnails thumbnails;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLiveBroadcastContent() {
            // A missing value reads as "none", so a video without the field counts as not live.
            return liveBroadcastContent == null ? LIVE_VIDEO_OPTIONS.NONE.getValue() : liveBroadcastContent;
        }

        public Thumbnails getThumbnails() {
            // Returns a new empty Thumbnails when absent. Its medium getter then falls through to
            // an empty Thumbnail.
            return thumbnails == null ? new Thumbnails() : thumbnails;
        }
    }

    public static class Thumbnails {
        private Thumbnail medium;

        public Thumbnail getMediumVal() {
            // A missing medium thumbnail yields a new empty Thumbnail whose url is null.
            return medium == null ? new Thumbnail() : medium;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ContentDetails {
        /** ISO 8601, "PT1H2M3S". */
        private String duration;

        public String getDuration() {
            return duration;
        }
    }
}
