package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BatchBaseModel;

/** A batch as the batch lists give it: the batch (id, name, code, ...) with its tutor. */
public class BatchList extends BatchBaseModel {
    public static final Creator<BatchList> CREATOR = creator(BatchList.class);

    private int tutorId;

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }
}
