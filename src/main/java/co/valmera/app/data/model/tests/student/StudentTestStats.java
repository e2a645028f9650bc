/*
 * Holds one attempt's figures read-only: marks as nullable Double, grades and times as strings,
 * and per-section marks as TestSections.
 */
package co.valmera.app.data.model.tests.student;

import java.util.ArrayList;

import co.valmera.app.data.model.tests.TestSections;

/** One attempt of a student at a test: marks (null: absent), grade, averages, time taken (seconds), rank (0: none), sections. */
public class StudentTestStats {
    /**
     * These are Double objects, so any mark or average can be null, and unboxing a null one
     * throws.
     */
    private Double scoredMarks;
    private Double maxMarks;
    private Double maxScoredMarks;
    private String studentObtainedGrade;
    private String avgGrade;
    private Double avgMarks;
    /**
     * A String, so it must be parsed before any arithmetic.
     */
    private String studentTimeTaken;
    private String avgTimeTaken;
    private String solutionUrl;
    /**
     * A primitive int, so a missing rank reads as 0.
     */
    private int rank;
    /**
     * Has no initializer, so it is null rather than empty when no sections are given.
     */
    private ArrayList<TestSections> sectionsList;

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public Double getMaxScoredMarks() {
        return maxScoredMarks;
    }

    public String getStudentObtainedGrade() {
        return studentObtainedGrade;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public Double getAvgMarks() {
        return avgMarks;
    }

    public String getStudentTimeTaken() {
        return studentTimeTaken;
    }

    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public int getRank() {
        return rank;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }
}
