/*
 * Sign-up student row that adds the batch count, the sign-up date and a selection flag to the base
 * user. The selection flag is write-only here.
 */
package co.valmera.app.data.model.signups;

import co.valmera.app.data.model.base.UserBaseModel;

/** A student who signed up on the app: the user, how many batches it is in and when it signed up (server date). */
public class SignUpsStudentModel extends UserBaseModel {
    /**
     * Its own CREATOR, so unparcelling through this class builds a SignUpsStudentModel and keeps
     * the extra fields.
     */
    public static final Creator<SignUpsStudentModel> CREATOR = creator(SignUpsStudentModel.class);

    private int batchCount;
    private String createdDate;
    /**
     * Has a setter but no getter in this class. It is not transient, so a Gson-based mapping
     * includes it.
     */
    private boolean selected;

    public int getBatchCount() {
        return batchCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
