package co.valmera.app.data.model.tests;

/** One section of a test: its name and the marks scored in it (null: none) out of its maximum. */
public class TestSections {
    private String sectionName;
    private Double scoredMarks;
    private Double maxMarks;

    public String getSectionName() {
        return sectionName;
    }

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }
}
