package co.valmera.app.data.model.base;

import co.valmera.app.data.model.GsonParcelable;

public class StudentBaseModel extends GsonParcelable {
    public static final Creator<StudentBaseModel> CREATOR = creator(StudentBaseModel.class);

    private int studentId;
    private String name;
    private String imageUrl;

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
}
