package co.valmera.app.data.model.payments.structure;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.ui.base.Selectable;
import java.util.ArrayList;

/** A fee structure: its amount, its instalments and whether EZCred EMI is allowed. */
public class FeeStructure extends GsonParcelable implements Selectable {
    public static final Creator<FeeStructure> CREATOR = creator(FeeStructure.class);

    private String id;
    private String name;
    private int amount;
    private ArrayList<StructureInstalment> instalments;
    private int ezEMIAllowed;
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ArrayList<StructureInstalment> getInstalments() {
        return instalments;
    }

    public void setInstalments(ArrayList<StructureInstalment> instalments) {
        this.instalments = instalments;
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

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getItemId() {
        return id;
    }

    @Override
    public void setItemId(String itemId) {
        this.id = itemId;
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
