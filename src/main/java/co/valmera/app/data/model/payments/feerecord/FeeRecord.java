/*
 * Mutable, parcelable fee record that is edited through its setters on the record screen and
 * passed between screens in parcels. The GsonParcelable base supplies the parcelling. The
 * structure, tax options, discount and instalment list are set together on one object. The local*
 * fields travel in the same parcel, so the student pick survives moving from screen to screen and
 * stays with the record it belongs to. The instalments sit inside the record as a plain list.
 * Nothing here links them to the record id or checks them against the instalment count.
 */
package co.valmera.app.data.model.payments.feerecord;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.base.StudentBaseModel;
import java.util.ArrayList;

/** A fee record (the server's user_fees): one fee of a structure for students from a joining date, with its discount, tax and
 * instalments (fee transactions with its id as userFeeId); id -1 while not saved. The local* fields carry the student
 * pick of the record screen (all selected but the deselected, within the batch filter, or the selected ones). */
public class FeeRecord extends GsonParcelable {
    /**
     * Android's Parcelable contract looks up a public static field named exactly CREATOR. Renaming
     * or removing it breaks unparcelling of FeeRecord.
     */
    public static final Creator<FeeRecord> CREATOR = creator(FeeRecord.class);

    /**
     * A fresh object starts at 0, the int default, not -1. A caller must set -1 explicitly to mark
     * a record as unsaved.
     */
    private int id;
    private int structureId;
    private String name;
    private int taxType;
    private int gstType;
    /**
     * Whole-number discount. It is stored apart from discountedAmount, and nothing here derives
     * one from the other.
     */
    private int discount;
    /**
     * A double, so fractional amounts are kept. Setting the discount does not recompute this
     * value.
     */
    private double discountedAmount;
    /**
     * Stored separately from the instalments list. No code here ties the two together, so three
     * instalments in the list can sit beside a count of 2 unless the caller updates both.
     */
    private int numberOfInstalments;
    private String dateOfJoining;
    private int handlingFeePayerType;
    /**
     * An integer flag, not a boolean. Each instalment carries its own ezEMIActive, and nothing
     * here copies this value into them.
     */
    private int ezEMIActive;
    /**
     * May be null when no list was set or supplied, so callers should guard before iterating.
     */
    private ArrayList<FeeRecordInstalment> instalments;
    private ArrayList<StudentBaseModel> localSelectedStudents;
    private ArrayList<StudentBaseModel> localDeselectedStudents;
    /**
     * An integer flag rather than a boolean. It decides whether localDeselectedStudents or
     * localSelectedStudents describes the pick.
     */
    private int localIsAllSelected;
    /**
     * The batch filter text that limits an all-selected pick. It stays null when no filter
     * applies.
     */
    private String localFilterString;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStructureId() {
        return structureId;
    }

    public void setStructureId(int structureId) {
        this.structureId = structureId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public int getGstType() {
        return gstType;
    }

    public void setGstType(int gstType) {
        this.gstType = gstType;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public int getNumberOfInstalments() {
        return numberOfInstalments;
    }

    public void setNumberOfInstalments(int numberOfInstalments) {
        this.numberOfInstalments = numberOfInstalments;
    }

    public String getDateOfJoining() {
        return dateOfJoining;
    }

    public void setDateOfJoining(String dateOfJoining) {
        this.dateOfJoining = dateOfJoining;
    }

    public int getHandlingFeePayerType() {
        return handlingFeePayerType;
    }

    public void setHandlingFeePayerType(int handlingFeePayerType) {
        this.handlingFeePayerType = handlingFeePayerType;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }

    public void setEzEMIActive(int ezEMIActive) {
        this.ezEMIActive = ezEMIActive;
    }

    public ArrayList<FeeRecordInstalment> getInstalments() {
        return instalments;
    }

    public void setInstalments(ArrayList<FeeRecordInstalment> instalments) {
        this.instalments = instalments;
    }

    public ArrayList<StudentBaseModel> getLocalSelectedStudents() {
        return localSelectedStudents;
    }

    public void setLocalSelectedStudents(ArrayList<StudentBaseModel> localSelectedStudents) {
        this.localSelectedStudents = localSelectedStudents;
    }

    public ArrayList<StudentBaseModel> getLocalDeselectedStudents() {
        return localDeselectedStudents;
    }

    public void setLocalDeselectedStudents(ArrayList<StudentBaseModel> localDeselectedStudents) {
        this.localDeselectedStudents = localDeselectedStudents;
    }

    public int getLocalIsAllSelected() {
        return localIsAllSelected;
    }

    public void setLocalIsAllSelected(int localIsAllSelected) {
        this.localIsAllSelected = localIsAllSelected;
    }

    public String getLocalFilterString() {
        return localFilterString;
    }

    public void setLocalFilterString(String localFilterString) {
        this.localFilterString = localFilterString;
    }
}
