/*
 * Holds one enquiry as a mutable record that is read and edited through getters and setters. It is
 * parcelable through GsonParcelable. Dates and follow-up times stay as server-formatted strings
 * and are not parsed here. Only recentFollowUpStatus has no setter, so it keeps whatever value it
 * was built with. The selection flag lives only in memory, for picking rows in a list.
 */
package co.valmera.app.data.model.enquiry;

import co.valmera.app.data.model.GsonParcelable;

/**
 * An enquiry (lead): the person, what they asked about, where they came from, its status, the
 * tutor it is assigned to and its latest follow-up (type, time and status "created", "done" or
 * "missed"). Dates are in the server's format (R.string.date_format_Z_gmt).
 */
public class Enquiry extends GsonParcelable {
    public static final Creator<Enquiry> CREATOR = creator(Enquiry.class);

    /**
     * A missing id parses as 0, since the field is a primitive int.
     */
    private int id;
    private String name;
    private String mobile;
    private String subject;
    private String status;
    private String source;
    private String notes;
    private String assignedLead;
    private String assignedLeadName;
    /**
     * Kept as the server's formatted text, so sorting or comparing needs parsing with that format
     * first.
     */
    private String createdAt;
    /**
     * The latest follow-up is kept flat as three strings here, rather than as an EnquiryActivity
     * object.
     */
    private String recentFollowUpType;
    private String recentFollowUpTime;
    private String recentFollowUpStatus;
    private String batchData;
    /**
     * An int flag rather than a boolean. getSendSms documents 1 as the value that sends, and a
     * missing value parses as 0.
     */
    private int sendSms;
    /**
     * Gson skips transient fields, so a selection is never sent to or read from the server, and a
     * freshly parsed enquiry starts unselected.
     */
    private transient boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /** The id of the tutor the lead is assigned to, as text. */
    public String getAssignedLead() {
        return assignedLead;
    }

    public void setAssignedLead(String assignedLead) {
        this.assignedLead = assignedLead;
    }

    public String getAssignedLeadName() {
        return assignedLeadName;
    }

    public void setAssignedLeadName(String assignedLeadName) {
        this.assignedLeadName = assignedLeadName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getRecentFollowUpType() {
        return recentFollowUpType;
    }

    public void setRecentFollowUpType(String recentFollowUpType) {
        this.recentFollowUpType = recentFollowUpType;
    }

    public String getRecentFollowUpTime() {
        return recentFollowUpTime;
    }

    public void setRecentFollowUpTime(String recentFollowUpTime) {
        this.recentFollowUpTime = recentFollowUpTime;
    }

    public String getRecentFollowUpStatus() {
        return recentFollowUpStatus;
    }

    /** The batches the enquiry's student was added to, as one line of text. */
    public String getBatchData() {
        return batchData;
    }

    /** 1: send the enquiry a welcome SMS when it is created. */
    public int getSendSms() {
        return sendSms;
    }

    /**
     * Callers must pass 1 to request the SMS, because that is the only value the getter's comment
     * gives a meaning to.
     */
    public void setSendSms(int sendSms) {
        this.sendSms = sendSms;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
