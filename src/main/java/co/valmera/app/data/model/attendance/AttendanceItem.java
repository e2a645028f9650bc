/*
 * One student's row of a class's attendance sheet. Only isPresent has a setter, so marking a
 * student present or absent changes this object in place.
 */
package co.valmera.app.data.model.attendance;

/**
 * A student's row of a class's attendance sheet: present (1) or absent (0), whether the class was marked, and the
 * student's feedback on it (rating null while none).
 */
public class AttendanceItem {
    private int studentId;
    private String name;
    private String imageUrl;
    private int isPresent;
    private int isMarked;
    /**
     * Integer rather than int, so a missing rating stays null instead of reading as 0.
     */
    private Integer rating;
    private String feedback;

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public int getIsMarked() {
        return isMarked;
    }

    public Integer getRating() {
        return rating;
    }

    public String getFeedback() {
        return feedback;
    }
}
