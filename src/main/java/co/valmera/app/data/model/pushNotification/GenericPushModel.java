/*
 * Push payload with title and content settable and the rest read-only. The int flags choose
 * whether the picture and action button appear. The texts and URL are used as given.
 */
package co.valmera.app.data.model.pushNotification;

/** A generic push ("type": "new_push"): its texts, picture and action button, as FCM hands them on (text fields). */
public class GenericPushModel {
    private String titleText;
    private String contentText;
    /**
     * An integer flag, not a boolean. It has no setter, so its value comes only from the parsed
     * payload.
     */
    private int isPromotional;
    /**
     * Independent of pictureUrl. A flag of 0 with a URL present, or the reverse, is not reconciled
     * here.
     */
    private int showPicture;
    private String pictureUrl;
    private int showActionButton;
    private String actionButtonText;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public int getIsPromotional() {
        return isPromotional;
    }

    public int getShowPicture() {
        return showPicture;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getShowActionButton() {
        return showActionButton;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }
}
