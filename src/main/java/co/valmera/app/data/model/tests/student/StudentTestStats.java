package co.valmera.app.data.model.tests.student;

import java.util.ArrayList;

import co.valmera.app.data.model.tests.TestSections;

/** One attempt of a student at a test: marks (null: absent), grade, averages, times, rank (0: none), report link, sections. */
public class StudentTestStats {
    private Double scoredMarks;
    private double maxMarks;
    private String studentObtainedGrade;
    private Double avgMarks;
    private String studentTimeTaken;
    private String avgTimeTaken;
    private String solutionUrl;
    private int rank;
    private ArrayList<TestSections> sectionsList;

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public double getMaxMarks() {
        return maxMarks;
    }

    public String getStudentObtainedGrade() {
        return studentObtainedGrade;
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
