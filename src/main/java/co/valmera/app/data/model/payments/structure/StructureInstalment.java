/*
 * Mutable, parcelable row of a structure's instalment plan. It pairs an amount with a trigger name
 * and a count that together place its due date relative to joining.
 */
package co.valmera.app.data.model.payments.structure;

import co.valmera.app.data.model.GsonParcelable;

/** One instalment of a fee structure: its amount and when it falls due after the joining date. */
public class StructureInstalment extends GsonParcelable {
    /**
     * The Parcelable contract requires this exact field name.
     */
    public static final Creator<StructureInstalment> CREATOR = creator(StructureInstalment.class);

    private int id;
    private double amount;
    /**
     * Held as a raw string, so a name the enum does not know passes through here unchecked.
     */
    private String trigger;
    /**
     * The count the trigger applies; a days trigger with 15 falls fifteen days after joining.
     */
    private int triggerValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /** An InstalmentTrigger name: on the joining date, or a number of days or months after it. */
    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public int getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(int triggerValue) {
        this.triggerValue = triggerValue;
    }
}
