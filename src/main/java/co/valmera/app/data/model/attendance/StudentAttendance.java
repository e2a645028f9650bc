/*
 * One class from a student's attendance history, parcelled as JSON through GsonParcelable so it
 * can travel in an intent. Only rating and feedback have setters, so the student's feedback can be
 * written into the loaded object while the class's own facts stay as received.
 */
package co.valmera.app.data.model.attendance;

import co.valmera.app.data.model.GsonParcelable;

/**
 * One class of a student's attendance history: the date (yyyy-MM-dd), present (1) or absent (0), the class's
 * subject, faculty, times and topic, the tutor's remark and the student's feedback (rating 0 while none).
 */
public class StudentAttendance extends GsonParcelable {
    /**
     * Built from this class, so unparcelling gives a StudentAttendance with every field read back
     * from the JSON.
     */
    public static final Creator<StudentAttendance> CREATOR = creator(StudentAttendance.class);

    private int id;
    private int classId;
    private String attendanceDate;
    private int isPresent;
    /**
     * An int, so a missing rating reads as 0, unlike AttendanceItem's nullable rating.
     */
    private int rating;
    private String feedback;
    private String remark;
    private String topicName;
    private String facultyName;
    private String subjectName;
    private String startTime;
    private String endTime;

    public int getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getRemark() {
        return remark;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
