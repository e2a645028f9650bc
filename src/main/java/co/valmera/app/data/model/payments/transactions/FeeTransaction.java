package co.valmera.app.data.model.payments.transactions;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.base.StudentBaseModel;

/**
 * One instalment of a student's fee record ("userFeeId"), as the fee lists give it: name, number, amount after
 * discount with its tax, due date, whether it is active, paid (receipt date, mode, receipt) and open to EzCred EMI.
 */
public class FeeTransaction extends GsonParcelable {
    public static final Creator<FeeTransaction> CREATOR = creator(FeeTransaction.class);

    private int id;
    private int userFeeId;
    private String transactionName;
    private int instalmentNumber;
    private double discountedAmount;
    private int taxType;
    private float taxValue;
    private String dueDate;
    private String receiptDate;
    private String paymentMode;
    private String receiptUrl;
    private String remarks;
    private int isActive;
    private int ezEMIActive;
    private StudentBaseModel student;
    private transient boolean isSelected;

    public int getId() {
        return id;
    }

    public int getUserFeeId() {
        return userFeeId;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public int getTaxType() {
        return taxType;
    }

    public float getTaxValue() {
        return taxValue;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }

    public StudentBaseModel getStudent() {
        return student;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
