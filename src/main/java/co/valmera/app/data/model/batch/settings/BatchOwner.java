/*
 * Adds the tutor id to a user's profile. The id is boxed, so a user without one returns null
 * rather than 0, and callers must check before unboxing.
 */
package co.valmera.app.data.model.batch.settings;

import co.valmera.app.data.model.base.UserBaseModel;

/** A tutor of a batch (its owner or a faculty): the user with the tutor's id. */
public class BatchOwner extends UserBaseModel {
    public static final Creator<BatchOwner> CREATOR = creator(BatchOwner.class);

    private Integer tutorId;

    public Integer getTutorId() {
        return tutorId;
    }

    public void setTutorId(Integer tutorId) {
        this.tutorId = tutorId;
    }
}
