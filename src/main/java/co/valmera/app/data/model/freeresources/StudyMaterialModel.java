/*
 * A read-only link record holding an id, the link text, its name and the creator's name, each
 * returned as stored.
 */
package co.valmera.app.data.model.freeresources;

/** A batch's external study-material link: the link, its name and who added it. */
public class StudyMaterialModel {
    private int id;
    /**
     * The address is kept as text, and nothing here checks its form.
     */
    private String batchStudyMaterialUrl;
    private String name;
    private String createdByName;

    public int getId() {
        return id;
    }

    public String getBatchStudyMaterialUrl() {
        return batchStudyMaterialUrl;
    }

    public String getName() {
        return name;
    }

    public String getCreatedByName() {
        return createdByName;
    }
}
