/*
 * Carries a batch between server, screens and pickers: Gson fills it, GsonParcelable sends it in
 * intents, and Selectable lets a picker list and tick it. The picker's item id is batchId as text
 * and its label is name, so a batch with id 42 appears as "42". isSelected travels in the parcel
 * with the other fields, so a ticked batch arrives ticked.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.ui.base.Selectable;

/**
 * A batch: its id, name and code, its owner, its category, course and subjects and its start date
 * ("createdDate", in the server's date format). Pickers list it by name.
 */
public class BatchBaseModel extends GsonParcelable implements Selectable {
    public static final Creator<BatchBaseModel> CREATOR = creator(BatchBaseModel.class);

    /**
     * JSON "id" fills batchId, and writing produces "id" again, so parcelled batches keep their
     * id.
     */
    @SerializedName("id")
    private int batchId;
    private String name;
    private String batchCode;
    private int ownerId;
    private int categoryId;
    private String categoryName;
    private int courseId;
    private String courseName;
    private int subjectId;
    private String subjectName;
    /**
     * No initial value, so this is null when the server sends no subjects.
     */
    private ArrayList<NameId> subjects;
    private String createdDate;
    private boolean isSelected;

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public ArrayList<NameId> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<NameId> subjects) {
        this.subjects = subjects;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * String.valueOf, so id 42 gives "42" and an unset id gives "0".
     */
    @Override
    public String getItemId() {
        return String.valueOf(batchId);
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text such as
     * "42a"; "42" sets batchId to 42.
     */
    @Override
    public void setItemId(String itemId) {
        this.batchId = Integer.parseInt(itemId);
    }

    /**
     * The label pickers show; it is null when the server sent no name.
     */
    @Override
    public String getItemName() {
        return name;
    }

    /**
     * Selection belongs to each object, so two copies of the same batch can differ in it.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
