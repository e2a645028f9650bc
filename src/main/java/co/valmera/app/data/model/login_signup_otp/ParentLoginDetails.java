/*
 * Extends UserLoginDetails, so a parent record carries the login fields too. children is kept as
 * the list the setter got, with no copy, and stays null until set.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;
import java.util.ArrayList;

/** A parent's login: the user login details (user, org), the parent id and the children. */
public class ParentLoginDetails extends UserLoginDetails {
    private int parentId;
    private ArrayList<StudentBaseModel> children;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public ArrayList<StudentBaseModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<StudentBaseModel> children) {
        this.children = children;
    }
}
