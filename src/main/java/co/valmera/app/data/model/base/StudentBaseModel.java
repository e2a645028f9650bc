/*
 * Extends the user record with the student's id, sign-up flag, batch text and active flag, and
 * lets pickers select students. The picker works on studentId, not on any id the user record has:
 * getItemId gives it as text and setItemId parses it back. So "17" sets studentId to 17, and text
 * like "abc" throws NumberFormatException. isSelected is serialized with the rest when parcelled.
 */
package co.valmera.app.data.model.base;

import co.valmera.app.ui.base.Selectable;

/** A student as lists of students give it: the user (name, image, ...) with the student id. */
public class StudentBaseModel extends UserBaseModel implements Selectable {
    /**
     * Built from this class, so unparcelling yields a StudentBaseModel.
     */
    public static final Creator<StudentBaseModel> CREATOR = creator(StudentBaseModel.class);

    private int studentId;
    private int signedUp;
    private String batchData;
    private boolean isSelected;
    private Integer isStudentActive;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getSignedUp() {
        return signedUp;
    }

    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }

    /** Whether the student is active in the batch the list is of (1 yes, 0 no; null when the list does not say). */
    public Integer getIsStudentActive() {
        return isStudentActive;
    }

    public void setIsStudentActive(Integer isStudentActive) {
        this.isStudentActive = isStudentActive;
    }

    /** The student's batches as one line of text, e.g. "Physics XI, Maths XI". */
    public String getBatchData() {
        return batchData;
    }

    public void setBatchData(String batchData) {
        this.batchData = batchData;
    }

    @Override
    public String getItemId() {
        return String.valueOf(studentId);
    }

    @Override
    public void setItemId(String itemId) {
        this.studentId = Integer.parseInt(itemId);
    }

    @Override
    public String getItemName() {
        // The label comes from the inherited getName.
        return getName();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
