/*
 * Holds one announcement and can fill itself from another through copyFrom, which
 * NoticeHistoryItem's constructor uses to turn a NoticeHistory into a list row. attachments starts
 * as an empty list, and copyFrom never sets it to null. Only description has a setter, so the
 * other fields change only through copyFrom.
 */
package co.valmera.app.data.model.notices.history;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;

/**
 * An announcement of a batch or course: its text, its attachments, when and by whom it was sent
 * (time, tutorName, createdByUser) and whether it may be edited (isEditable, YES 1 / NO 0).
 */
public class NoticeHistory extends GsonParcelable {
    public static final Creator<NoticeHistory> CREATOR = creator(NoticeHistory.class);

    private int id;
    private String description;
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private String time;
    private String tutorName;
    private int createdByUser;
    private int isEditable;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public String getTime() {
        return time;
    }

    public String getTutorName() {
        return tutorName;
    }

    public int getCreatedByUser() {
        return createdByUser;
    }

    public int getIsEditable() {
        return isEditable;
    }

    /** Copies every field of the other announcement into this one. */
    protected void copyFrom(NoticeHistory other) {
        id = other.id;
        description = other.description;
        // The list is copied, not shared, so adding to this announcement's attachments leaves the
        // source's list unchanged. The Attachment objects in it are the same objects, and a null
        // source list becomes an empty one.
        attachments = other.attachments == null ? new ArrayList<>() : new ArrayList<>(other.attachments);
        time = other.time;
        tutorName = other.tutorName;
        createdByUser = other.createdByUser;
        isEditable = other.isEditable;
    }
}
