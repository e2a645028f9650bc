package co.valmera.app.data.model.base;

/** A student as lists of students give it: the user (name, image, ...) with the student id. */
public class StudentBaseModel extends UserBaseModel {
    public static final Creator<StudentBaseModel> CREATOR = creator(StudentBaseModel.class);

    private int studentId;
    private int signedUp;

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
}
