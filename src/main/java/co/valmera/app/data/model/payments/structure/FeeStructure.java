/*
 * Mutable, parcelable fee structure that also works as a row in generic selection lists through
 * Selectable. The Selectable methods map the integer id to and from a string item id and share the
 * same isSelected flag as the plain accessors. Batches and instalments are held as lists that may
 * be null.
 */
package co.valmera.app.data.model.payments.structure;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.Selectable;
import java.util.ArrayList;

/** A fee structure: its amount, tax option, instalments, batches (auto structure) and whether EZCred EMI is allowed. */
public class FeeStructure extends GsonParcelable implements Selectable {
    /**
     * The Parcelable contract requires a public static field with this exact name.
     */
    public static final Creator<FeeStructure> CREATOR = creator(FeeStructure.class);

    private int id;
    private String name;
    private double amount;
    private int taxType;
    private int autoStructure;
    private ArrayList<BatchBaseModel> batchIds;
    /**
     * Boxed, so it can be null, which means no payment type was given. Unboxing it to an int
     * throws in that case.
     */
    private Integer paymentType;
    private ArrayList<StructureInstalment> instalments;
    private int ezEMIAllowed;
    /**
     * Not transient, so a Gson-based mapping includes the selection state with the data.
     * FeeTransaction, by contrast, marks its flag transient.
     */
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public ArrayList<StructureInstalment> getInstalments() {
        return instalments;
    }

    public void setInstalments(ArrayList<StructureInstalment> instalments) {
        this.instalments = instalments;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public int getAutoStructure() {
        return autoStructure;
    }

    public void setAutoStructure(int autoStructure) {
        this.autoStructure = autoStructure;
    }

    public ArrayList<BatchBaseModel> getBatchIds() {
        return batchIds;
    }

    public void setBatchIds(ArrayList<BatchBaseModel> batchIds) {
        this.batchIds = batchIds;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public int getEzEMIAllowed() {
        return ezEMIAllowed;
    }

    public void setEzEMIAllowed(int ezEMIAllowed) {
        this.ezEMIAllowed = ezEMIAllowed;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Writes the same field as setIsSelected. The two setters are interchangeable.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getItemId() {
        // Turns the int id into the string form Selectable uses; id 42 gives "42".
        return String.valueOf(id);
    }

    @Override
    public void setItemId(String itemId) {
        // Parses back with Integer.parseInt, so "42" sets 42. A null or non-numeric string such as
        // "abc" throws NumberFormatException and leaves id unchanged.
        this.id = Integer.parseInt(itemId);
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
