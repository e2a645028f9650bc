package co.valmera.app.data.model.tests.student;

/** A student's result in a test: the first and the latest attempt, and the result's label. */
public class StudentTestStatsv2 {
    private String resultLabel;
    private StudentTestStats firstAttempt;
    private StudentTestStats lastAttempt;

    public String getResultLabel() {
        return resultLabel;
    }

    public StudentTestStats getFirstAttempt() {
        return firstAttempt;
    }

    public StudentTestStats getLastAttempt() {
        return lastAttempt;
    }
}
