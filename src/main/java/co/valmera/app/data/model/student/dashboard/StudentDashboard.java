/*
 * Holds the student's report totals immutably: both fields are final and set once by the
 * constructor.
 */
package co.valmera.app.data.model.student.dashboard;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;

/** The student's reports: how many test results there are, and the student's batches. */
public class StudentDashboard {
    private final long totalTests;
    private final ArrayList<BatchBaseModel> batchList;

    public StudentDashboard(long totalTests, ArrayList<BatchBaseModel> batchList) {
        this.totalTests = totalTests;
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getBatchList().
        this.batchList = batchList;
    }

    public long getTotalTests() {
        return totalTests;
    }

    public ArrayList<BatchBaseModel> getBatchList() {
        return batchList;
    }
}
