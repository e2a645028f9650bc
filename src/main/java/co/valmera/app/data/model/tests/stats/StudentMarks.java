/*
 * Holds one student's batch-test result and supplies four comparators for ordering a list of them.
 * The score comparators read the nullable marks field directly: non-null marks come first in the
 * chosen direction, and null marks sink to the end. The name comparators compare
 * case-insensitively and use String.valueOf to turn a null name into the text null, so a missing
 * name never throws.
 */
package co.valmera.app.data.model.tests.stats;

import java.util.ArrayList;
import java.util.Comparator;

import co.valmera.app.data.model.tests.TestSections;

/**
 * A student's result in a batch test (a "test_marks" record): marks (null: absent), grade, rank (0: unranked), time
 * taken ("HH:mm:ss"), the report link and the section marks.
 */
public class StudentMarks {
    private int id;
    private int studentId;
    private String name;
    private String imageUrl;
    private Float marks;
    private String grade;
    private int rank;
    private String duration;
    private String solutionUrl;
    private int isPresent;
    private ArrayList<TestSections> sectionsList;

    public int getId() {
        return id;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Float getMarks() {
        return marks;
    }

    public void setMarks(Float marks) {
        this.marks = marks;
    }

    public String getGrade() {
        return grade;
    }

    public int getRank() {
        return rank;
    }

    public String getDuration() {
        return duration;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }

    /** Highest marks first; absent students (null marks) last. */
    public static class ScoreDescComparator implements Comparator<StudentMarks> {
        @Override
        public int compare(StudentMarks a, StudentMarks b) {
            // Handles nulls before Float.compare, so unboxing never meets a null. For example, a
            // null and b 40 gives 1, which puts a after b, while two nulls give 0.
            if (a.marks == null || b.marks == null) return a.marks == null ? (b.marks == null ? 0 : 1) : -1;
            // Passing b before a reverses the order: with a at 40 and b at 75 the result is
            // positive, so 75 sorts first.
            return Float.compare(b.marks, a.marks);
        }
    }

    /** Lowest marks first; absent students (null marks) last. */
    public static class ScoreAscComparator implements Comparator<StudentMarks> {
        @Override
        public int compare(StudentMarks a, StudentMarks b) {
            // Uses the same null rule as the descending comparator, so absent students stay last
            // in both orders.
            if (a.marks == null || b.marks == null) return a.marks == null ? (b.marks == null ? 0 : 1) : -1;
            return Float.compare(a.marks, b.marks);
        }
    }

    public static class NameDescComparator implements Comparator<StudentMarks> {
        @Override
        public int compare(StudentMarks a, StudentMarks b) {
            // The arguments are swapped to give Z-to-A order; a null name compares as the text
            // null.
            return String.valueOf(b.name).compareToIgnoreCase(String.valueOf(a.name));
        }
    }

    public static class NameAscComparator implements Comparator<StudentMarks> {
        @Override
        public int compare(StudentMarks a, StudentMarks b) {
            return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
        }
    }
}
