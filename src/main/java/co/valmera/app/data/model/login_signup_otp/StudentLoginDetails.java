/*
 * Extends UserLoginDetails, so a student record carries the login fields too. parents holds
 * UserBaseModel entries, kept as the list the setter got, with no copy, and stays null until set.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;
import java.util.ArrayList;

/** A student's login: the user login details (user, org), the student id and the parents. */
public class StudentLoginDetails extends UserLoginDetails {
    private int studentId;
    private ArrayList<UserBaseModel> parents;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public ArrayList<UserBaseModel> getParents() {
        return parents;
    }

    public void setParents(ArrayList<UserBaseModel> parents) {
        this.parents = parents;
    }
}
