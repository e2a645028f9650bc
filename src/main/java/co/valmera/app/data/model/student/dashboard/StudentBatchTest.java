/*
 * Holds one batch test row read-only: names, type codes, start and end times as strings, and marks
 * as Double.
 */
package co.valmera.app.data.model.student.dashboard;

/** One test of a batch with the student's result in it (no scoredMarks: absent). */
public class StudentBatchTest {
    private String testName;
    private String tutorName;
    private int testType;
    private int onlineTestType;
    private String startTime;
    private String endTime;
    /**
     * Double, not double, so a missing score stays null.
     */
    private Double scoredMarks;
    /**
     * Also a Double that can be null; unboxing it to a double while it is null throws.
     */
    private Double maxMarks;

    public String getTestName() {
        return testName;
    }

    public String getTutorName() {
        return tutorName;
    }

    public int getTestType() {
        return testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }
}
