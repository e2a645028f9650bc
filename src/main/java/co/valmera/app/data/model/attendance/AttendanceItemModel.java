/*
 * A batch's sheet for one class: presentCount of totalStudents were present, e.g. 18 of 24, with
 * one row per student in attendanceItems.
 */
package co.valmera.app.data.model.attendance;

import java.util.ArrayList;

/** A batch's attendance sheet for one class on one date: its students' rows, counts, topic and average rating. */
public class AttendanceItemModel {
    private String batchName;
    private int totalStudents;
    private int presentCount;
    private String topicName;
    private Double averageRating;
    /**
     * Starts as an empty list, so the getter gives an empty sheet rather than null when nothing
     * sets the rows.
     */
    private ArrayList<AttendanceItem> attendanceItems = new ArrayList<>();

    public String getBatchName() {
        return batchName;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getPresentCount() {
        return presentCount;
    }

    public String getTopicName() {
        return topicName;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    public ArrayList<AttendanceItem> getAttendanceItems() {
        return attendanceItems;
    }
}
