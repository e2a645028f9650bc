/*
 * Holds one student's submission along with its homework, tutor and review data, all read-only
 * through getters. Two static helpers turn a raw status into display text and a colour.
 * getStatusValue and getStatusColor apply them to this record's status. AssignmentStudentInfoModel
 * calls the same helpers, so both views show a status the same way.
 */
package co.valmera.app.data.model.homework;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;

/**
 * One student's submission of a homework ("homework_submissions" record, read with its homework's topic, notes,
 * tutor, deadline and question attachments). status: pending, submitted, approved, rejected or not submitted (the
 * deadline passed without one); answers are the student's files, tutorRemarks and remarksAttachments the tutor's
 * review. Dates are epoch millis.
 */
public class AssignmentStudentDetail {
    private int id;
    private int homeworkId;
    private int studentId;
    /**
     * The JSON key "name" is read into studentName, so renaming the field keeps the key.
     */
    @SerializedName("name")
    private String studentName;
    private String imageUrl;
    private String topic;
    private String notes;
    private String tutorName;
    private int tutorUserId;
    private String tutorImageUrl;
    private int conversationId;
    /**
     * Boxed Long, so a missing deadline or submission time stays null rather than 0. Unboxing a
     * null into a long throws.
     */
    private Long submissionDate;
    private Long submittedOn;
    private String status;
    private String tutorRemarks;
    private ArrayList<Attachment> attachments;
    private ArrayList<Attachment> answers;
    private ArrayList<Attachment> remarksAttachments;
    private int showOnPendingState;
    /**
     * A primitive boolean, so a missing value parses as false.
     */
    private boolean canSubmit;

    /** How a status reads: "not submitted" → "Not submitted". */
    public static String statusValueOf(String status) {
        // Uppercases only the first character and keeps the rest, so "approved" gives "Approved".
        // Null and empty strings come back unchanged.
        return status == null || status.isEmpty() ? status : Character.toUpperCase(status.charAt(0)) + status.substring(1);
    }

    /** The colour a status is shown in. */
    public static String statusColorOf(String status) {
        // Null goes to grey before the switch, because switching on a null string throws.
        if (status == null) return "#9E9E9E";
        // Lower-casing first makes "Approved" and "approved" both green. Unknown values, and "not
        // submitted", fall to the default grey.
        switch (status.toLowerCase()) {
            case "submitted":
                return "#009AE0";
            case "approved":
                return "#2EB82E";
            case "rejected":
                return "#FF4058";
            case "pending":
                return "#FFA000";
            default:
                return "#9E9E9E";
        }
    }

    public int getId() {
        return id;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTopic() {
        return topic;
    }

    public String getNotes() {
        return notes;
    }

    public String getTutorName() {
        return tutorName;
    }

    public int getTutorUserId() {
        return tutorUserId;
    }

    public String getTutorImageUrl() {
        return tutorImageUrl;
    }

    public int getConversationId() {
        return conversationId;
    }

    public Long getSubmissionDate() {
        return submissionDate;
    }

    public Long getSubmittedOn() {
        return submittedOn;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusValue() {
        return statusValueOf(status);
    }

    public String getStatusColor() {
        return statusColorOf(status);
    }

    public String getTutorRemarks() {
        return tutorRemarks;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public ArrayList<Attachment> getAnswers() {
        return answers;
    }

    public ArrayList<Attachment> getRemarksAttachments() {
        return remarksAttachments;
    }

    public int getShowOnPendingState() {
        return showOnPendingState;
    }

    public boolean getCanSubmit() {
        return canSubmit;
    }
}
