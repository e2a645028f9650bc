/*
 * Holds the values a live class screen is started with: the channel, app and chat ids, the
 * session's title and tutor, and display options such as showVideo, orientationMode and
 * lowQuality. There are getters only, so no code here changes a field once the object exists.
 */
package co.valmera.app.data.model.liveClasses;

/** A live class session as the live screens are started with it. */
public class LiveSession {
    /**
     * Unlike CreateLiveSessionResponseModel.LiveSessionData, the numbers here are primitive ints,
     * so a missing value reads as 0, not null, and cameraProfileMobile is a String where that
     * class has an Int?.
     */
    private int uid;
    private String channelName;
    private String appId;
    private String agoraId;
    private String chatId;
    private String title;
    private String tutorName;
    private int expectedDuration;
    private int liveSessionId;
    private int entityType;
    private String batchCode;
    private int showVideo;
    private int orientationMode;
    private int lowQuality;
    private String cameraProfileMobile;

    public int getUid() {
        return uid;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAgoraId() {
        return agoraId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getTitle() {
        return title;
    }

    public String getTutorName() {
        return tutorName;
    }

    public int getExpectedDuration() {
        return expectedDuration;
    }

    public int getLiveSessionId() {
        return liveSessionId;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public int getShowVideo() {
        return showVideo;
    }

    public int getOrientationMode() {
        return orientationMode;
    }

    public int getLowQuality() {
        return lowQuality;
    }

    public String getCameraProfileMobile() {
        return cameraProfileMobile;
    }
}
