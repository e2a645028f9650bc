/*
 * Any class implementing it can be handed to a player as this one type. Because it extends
 * Serializable, every implementation must be serializable too, and since all counters are boxed,
 * each of them may be null when a value is unknown.
 */
package co.valmera.app.data.model.video;

import java.io.Serializable;

/** A video the offline player plays, with the limits on its views and watched time. */
public interface VideoContent extends Serializable {
    String getId();

    String getTitle();

    String getVideoUrl();

    /** Views left (a view-count-limited video). */
    Integer getRemainingViews();

    /** Watching time left in milliseconds (a duration-limited video). */
    Long getRemainingDuration();

    Long getLastSeekPosition();

    /** AppConstants.YesNo: whether the watched time is limited. */
    Integer getDurationLimited();

    /** AppConstants.YesNo: whether the number of views is limited. */
    Integer getViewCountLimited();
}
