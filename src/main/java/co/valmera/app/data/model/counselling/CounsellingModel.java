/*
 * Wraps a counselling screen's heading and its video list in one holder. The constructor builds
 * the inner data object once, and the getter hands out that same object, so callers read the
 * heading and the videos through it. Each video carries its name, description, link, thumbnail and
 * duration as text.
 */
package co.valmera.app.data.model.counselling;

import java.util.ArrayList;

/** A page of counselling videos with the screen's heading (HTML). */
public class CounsellingModel {
    private final CounsellingData counsellingData;

    public CounsellingModel(String heading, ArrayList<CounsellingVideo> videos) {
        counsellingData = new CounsellingData(heading, videos);
    }

    public CounsellingData getCounsellingData() {
        return counsellingData;
    }

    public static class CounsellingData {
        private final String heading;
        private final ArrayList<CounsellingVideo> videosList;

        /**
         * Package-private, so code outside this package gets one only through CounsellingModel's
         * constructor.
         */
        CounsellingData(String heading, ArrayList<CounsellingVideo> videosList) {
            this.heading = heading;
            this.videosList = videosList;
        }

        public String getHeading() {
            // A null heading reads as an empty string, so callers can show it without a null
            // check. The videos list is returned as stored, null included.
            return heading == null ? "" : heading;
        }

        public ArrayList<CounsellingVideo> getVideosList() {
            return videosList;
        }
    }

    /**
     * It has no setters and no constructor with arguments, so its fields stay null unless they are
     * filled by reflection.
     */
    public static class CounsellingVideo {
        private String name;
        private String description;
        private String url;
        private String thumbnail;
        private String duration;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getDuration() {
            return duration;
        }
    }
}
