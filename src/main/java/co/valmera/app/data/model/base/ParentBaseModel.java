/*
 * Extends the user record with parentId and signedUp, parcelled through its own CREATOR.
 */
package co.valmera.app.data.model.base;

/** A student's parent: the user with the parent's id and whether the parent signed up on the app (1 yes, 0 no). */
public class ParentBaseModel extends UserBaseModel {
    /**
     * Built from ParentBaseModel, so unparcelling yields a ParentBaseModel with parentId and
     * signedUp.
     */
    public static final Creator<ParentBaseModel> CREATOR = creator(ParentBaseModel.class);

    private int parentId;
    private int signedUp;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSignedUp() {
        return signedUp;
    }

    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }
}
