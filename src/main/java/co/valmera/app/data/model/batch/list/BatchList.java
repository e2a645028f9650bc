package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.GsonParcelable;
import com.google.gson.annotations.SerializedName;

/** A batch as the batch lists give it. */
public class BatchList extends GsonParcelable {
    public static final Creator<BatchList> CREATOR = creator(BatchList.class);

    @SerializedName("id")
    private int batchId;
    private String name;
    private String batchCode;
    private int tutorId;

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

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }
}
