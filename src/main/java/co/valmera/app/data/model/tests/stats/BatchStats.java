/*
 * Holds a batch test's result summary read-only: grade counts in a TestGrades, the test id in a
 * nested TestDetails and the student rows as StudentMarks. Only the outer class is parcelable,
 * through GsonParcelable's creator.
 */
package co.valmera.app.data.model.tests.stats;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;

/**
 * A batch test's results (the server's batch_test_stats view): students assigned and appeared, average and maximum
 * marks, average time ("HH:mm:ss"), the grade of the average, grade counts, whether marks are by section, the test's
 * own id and a page of its students' marks.
 */
public class BatchStats extends GsonParcelable {
    public static final Creator<BatchStats> CREATOR = creator(BatchStats.class);

    private int totalStudents;
    private int appearedStudents;
    /**
     * avgMarks is a double and maxMarks a float, so arithmetic mixing the two promotes the float
     * to double.
     */
    private double avgMarks;
    private float maxMarks;
    private String avgTimeTaken;
    private String avgGrade;
    /**
     * Has no initializer, so getGrades() returns null when no grades were given, and
     * TestGrades.getGradeValues needs a non-null value.
     */
    private TestGrades grades;
    /**
     * An int flag returned as is, not a boolean.
     */
    private int isSectionsEnabled;
    private TestDetails testDetails;
    /**
     * Starts empty, so a result built without students returns an empty list rather than null.
     */
    private ArrayList<StudentMarks> students = new ArrayList<>();

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getAppearedStudents() {
        return appearedStudents;
    }

    public double getAvgMarks() {
        return avgMarks;
    }

    public float getMaxMarks() {
        return maxMarks;
    }

    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public TestGrades getGrades() {
        return grades;
    }

    public int getIsSectionsEnabled() {
        return isSectionsEnabled;
    }

    public TestDetails getTestDetails() {
        return testDetails;
    }

    public ArrayList<StudentMarks> getStudents() {
        return students;
    }

    public static class TestDetails {
        /**
         * Stays 0 unless filled.
         */
        private int testId;

        public int getTestId() {
            return testId;
        }
    }
}
