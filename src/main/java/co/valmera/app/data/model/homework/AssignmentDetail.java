/*
 * Holds a homework as one mutable, parcelable record. Optional numeric settings start at -1, so an
 * unset value can be told apart from 0. The recipient lists start empty rather than null.
 * Recipients depend on allSelected, so both lists must be kept consistent with that flag when
 * either changes. Attachments, tutor name and the batch counts have only getters.
 */
package co.valmera.app.data.model.homework;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.notices.history.Attachment;

/**
 * A homework ("homeworks" record) as the tutor sets and reads it. Dates are epoch millis; -1 in a number means no value.
 * Recipients: allSelected 1 is the whole batch but unselectedStudents, 0 the selectedStudents. status, filters,
 * approveAssignment and totalStudents (recipients) are filled in from its submissions.
 */
public class AssignmentDetail extends GsonParcelable {
    public static final Creator<AssignmentDetail> CREATOR = creator(AssignmentDetail.class);

    private int id;
    private int batchId;
    private String topic;
    private String notes;
    /**
     * Stays -1 until a deadline is set; because 0 is a real epoch time, -1 and not 0 marks no
     * deadline.
     */
    private long submissionDate = -1;
    /**
     * sendSms, notifyAfterDeadline and lateSubmission are flags that start at -1 for "not set".
     * Because the class has a no-argument constructor, Gson runs these initializers, so a JSON
     * object without these keys leaves them at -1.
     */
    private int sendSms = -1;
    private int notifyAfterDeadline = -1;
    private int lateSubmission = -1;
    /**
     * For example, in a 30-student batch with allSelected 1 and two ids in unselectedStudents, the
     * homework reaches 28 students. With allSelected 0 and three ids in selectedStudents, it
     * reaches 3.
     */
    private int allSelected;
    /**
     * Holds student ids. Starting empty lets callers add ids without a null check, though the
     * setters accept null.
     */
    private ArrayList<Integer> selectedStudents = new ArrayList<>();
    private ArrayList<Integer> unselectedStudents = new ArrayList<>();
    /**
     * Has no initializer, so it is null until parsed. Unlike the student lists, it has no setter.
     */
    private ArrayList<Attachment> attachments;
    private String tutorName;
    private int totalStudentsInBatch;
    /**
     * Stays -1 until it is filled from the submissions. totalStudentsInBatch, by contrast,
     * defaults to 0.
     */
    private int totalStudents = -1;
    private String status;
    /**
     * An int flag, read through isApproveAssignment, which returns the int itself rather than a
     * boolean.
     */
    private int approveAssignment;
    /**
     * Has no initializer, so it is null until it is parsed or set.
     */
    private ArrayList<StatusFilterModel> filters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBatchId() {
        return batchId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getSubmissionDate() {
        return submissionDate;
    }

    public void setSubmissionDate(long submissionDate) {
        this.submissionDate = submissionDate;
    }

    public int getSendSms() {
        return sendSms;
    }

    public void setSendSms(int sendSms) {
        this.sendSms = sendSms;
    }

    public int getNotifyAfterDeadline() {
        return notifyAfterDeadline;
    }

    public void setNotifyAfterDeadline(int notifyAfterDeadline) {
        this.notifyAfterDeadline = notifyAfterDeadline;
    }

    public int getLateSubmission() {
        return lateSubmission;
    }

    public void setLateSubmission(int lateSubmission) {
        this.lateSubmission = lateSubmission;
    }

    public int getAllSelected() {
        return allSelected;
    }

    public void setAllSelected(int allSelected) {
        this.allSelected = allSelected;
    }

    public ArrayList<Integer> getSelectedStudents() {
        return selectedStudents;
    }

    public void setSelectedStudents(ArrayList<Integer> selectedStudents) {
        this.selectedStudents = selectedStudents;
    }

    public ArrayList<Integer> getUnselectedStudents() {
        return unselectedStudents;
    }

    public void setUnselectedStudents(ArrayList<Integer> unselectedStudents) {
        this.unselectedStudents = unselectedStudents;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public String getTutorName() {
        return tutorName;
    }

    public int getTotalStudentsInBatch() {
        return totalStudentsInBatch;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int isApproveAssignment() {
        return approveAssignment;
    }

    public void setApproveAssignment(int approveAssignment) {
        this.approveAssignment = approveAssignment;
    }

    public ArrayList<StatusFilterModel> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<StatusFilterModel> filters) {
        this.filters = filters;
    }
}
