/*
 * Read-only model of a conversation's subject: the texts and image for its header card, the
 * content type and duration, and the deep link that opens it. It has no setters, so its fields are
 * filled by deserialization, and each field stays null when its key is absent.
 */
package co.valmera.app.data.model.chatV2;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** What a conversation is about (a video, a course), shown above its messages and opened by its deep link. */
public class Content {
    private String headerText;
    private String type;
    private String nameText;
    private String tutorText;
    private String timeText;
    private String imageUrl;
    /**
     * Kept as the String that was sent; it is never parsed into a number here.
     */
    private String duration;
    private DeeplinkModel deeplink;

    public String getHeaderText() {
        return headerText;
    }

    public String getType() {
        return type;
    }

    public String getNameText() {
        return nameText;
    }

    public String getTutorText() {
        return tutorText;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
