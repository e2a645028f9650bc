package co.valmera.app.data.model.payments.feerecord;

import co.valmera.app.data.model.GsonParcelable;

/** A student's fee record (its instalments are fee transactions with its id as userFeeId); the fee lists open it by id. */
public class FeeRecord extends GsonParcelable {
    public static final Creator<FeeRecord> CREATOR = creator(FeeRecord.class);

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
