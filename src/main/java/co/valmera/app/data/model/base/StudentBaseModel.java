package co.valmera.app.data.model.base;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.ui.base.Selectable;

public class StudentBaseModel extends GsonParcelable implements Selectable {
    public static final Creator<StudentBaseModel> CREATOR = creator(StudentBaseModel.class);

    private int studentId;
    private String name;
    private String imageUrl;
    private String mobile;
    private String email;
    private String batchData;
    private boolean isSelected;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
        return name;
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
