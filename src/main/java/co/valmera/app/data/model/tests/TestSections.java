/*
 * Holds a test section's id, name and marks; the marks are Double so either can be null, and only
 * scoredMarks can change after creation.
 */
package co.valmera.app.data.model.tests;

/** One section of a test: its name, maximum marks and the marks a student scored (null: not scored). */
public class TestSections {
    private int sectionId;
    private String sectionName;
    private Double maxMarks;
    private Double scoredMarks;

    public int getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public Double getScoredMarks() {
        return scoredMarks;
    }

    /**
     * Accepts null, which clears the score.
     */
    public void setScoredMarks(Double scoredMarks) {
        this.scoredMarks = scoredMarks;
    }
}
