/*
 * A plain bean filled from the reply of ApiHelper.getCourseContents and passed between screens,
 * which Serializable allows; it holds no logic. Every field is boxed, so a field the reply leaves
 * out reads as null rather than zero, and readers must tell null apart from the -1 that means no
 * limit. Only id, courseId, name, url, type, the two limits, videoDurationAvailable and lastSeek
 * have setters. The folder, free flag, test id and attempts are read-only.
 */
package co.valmera.app.data.model.videostore.content;

import java.io.Serializable;

/**
 * A piece of a store course's content (a video of the course), as the course pages hand it to its
 * screens and the online player plays it: its stream url, the view and watching-time limits
 * (-1 or absent: none) and where the viewer left off. In a course's content (its folders, "course_contents"):
 * the folder it is in (folderId, -1 the top), whether it is a folder (type FOLDER) and whether it is free to
 * watch before buying (isFree 1); a test of the course carries its batchTestId and the attempts it allows.
 */
public class ContentBaseModel implements Serializable {
    private Integer id;
    private Integer courseId;
    private String name;
    private String url;
    /**
     * Compared with FOLDER to find a folder; type is an Integer, so type == FOLDER unboxes it and
     * throws NullPointerException when the reply had no type.
     */
    private Integer type;
    private Integer videoMaxCount;
    private Long videoMaxDuration;
    private Long videoDurationAvailable;
    private Long lastSeek;
    /**
     * -1 is the course's top level, the same value ApiHelper.getCourseContents sends to ask for
     * it.
     */
    private Integer folderId;
    private Integer isFree;
    private String batchTestId;
    private Integer noOfAttempts;

    /**
     * The one type value named here; any other type reads as a non-folder entry.
     */
    public static final int FOLDER = 1;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getVideoMaxCount() {
        return videoMaxCount;
    }

    public void setVideoMaxCount(Integer videoMaxCount) {
        this.videoMaxCount = videoMaxCount;
    }

    public Long getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public void setVideoMaxDuration(Long videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    /** The watching time left, in milliseconds. */
    public Long getVideoDurationAvailable() {
        return videoDurationAvailable;
    }

    public void setVideoDurationAvailable(Long videoDurationAvailable) {
        this.videoDurationAvailable = videoDurationAvailable;
    }

    public Long getLastSeek() {
        return lastSeek;
    }

    public void setLastSeek(Long lastSeek) {
        this.lastSeek = lastSeek;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public String getBatchTestId() {
        return batchTestId;
    }

    public Integer getNoOfAttempts() {
        return noOfAttempts;
    }
}
