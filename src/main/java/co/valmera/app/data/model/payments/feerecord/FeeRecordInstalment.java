/*
 * Mutable, parcelable instalment row held in a FeeRecord's instalments list. It is edited in place
 * through setters and parcelled along with its record.
 */
package co.valmera.app.data.model.payments.feerecord;

import co.valmera.app.data.model.GsonParcelable;

/** One instalment of a fee record (a fee transaction): amount after discount, due date (yyyy-MM-dd), paid state and receipt. */
public class FeeRecordInstalment extends GsonParcelable {
    /**
     * The Parcelable contract needs this exact field name to rebuild the object from a parcel.
     */
    public static final Creator<FeeRecordInstalment> CREATOR = creator(FeeRecordInstalment.class);

    /**
     * Defaults to 0 on a fresh object until the server's id is set.
     */
    private int id;
    private double discountedAmount;
    /**
     * Kept as text, not parsed. Zero-padded year-month-day strings sort lexically in date order,
     * so plain string comparison orders due dates correctly.
     */
    private String dueDate;
    private int ezEMIActive;
    /**
     * An integer flag rather than a boolean. Readers compare its number, and the default 0 is what
     * a new row starts with.
     */
    private int isPaid;
    /**
     * Null until a receipt exists. It is not checked here against isPaid.
     */
    private String receiptUrl;
    private String remarks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }

    public void setEzEMIActive(int ezEMIActive) {
        this.ezEMIActive = ezEMIActive;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
