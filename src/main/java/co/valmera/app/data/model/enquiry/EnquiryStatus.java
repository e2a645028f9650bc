/*
 * Defines the fixed set of enquiry statuses and lets pickers select among them. getEnquiryStatuses
 * builds the six entries, and the two lookups search that list by label or by stored value. As a
 * Selectable, its item id is the stored value and its item name is the label. It is parcelable
 * through GsonParcelable.
 */
package co.valmera.app.data.model.enquiry;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.ui.base.Selectable;

/** Selectable enquiry status: the value stored on the enquiry, its label and the colour of its dot. */
public class EnquiryStatus extends GsonParcelable implements Selectable {
    public static final Creator<EnquiryStatus> CREATOR = creator(EnquiryStatus.class);

    public String value;
    public String name;
    public String colorCode;
    /**
     * This flag is public and not transient. So, unlike Enquiry's selection flag, it is written
     * and read by Gson.
     */
    public boolean isSelected;

    public EnquiryStatus(String value, String name, String colorCode) {
        this.value = value;
        this.name = name;
        this.colorCode = colorCode;
    }

    /** New objects on every call, in the order the pickers show them. */
    public static ArrayList<EnquiryStatus> getEnquiryStatuses() {
        // Every call builds new objects, so a selection set on one list does not show in another.
        // Each lookup returns a fresh entry with isSelected false.
        ArrayList<EnquiryStatus> statuses = new ArrayList<>();
        statuses.add(new EnquiryStatus("open", "Open", "#1E88E5"));
        statuses.add(new EnquiryStatus("hot", "Hot", "#E53935"));
        statuses.add(new EnquiryStatus("warm", "Warm", "#FB8C00"));
        statuses.add(new EnquiryStatus("cold", "Cold", "#00ACC1"));
        statuses.add(new EnquiryStatus("converted", "Converted", "#43A047"));
        statuses.add(new EnquiryStatus("lost", "Lost", "#757575"));
        return statuses;
    }

    /** The status with this label (ignoring case), or null. */
    public static EnquiryStatus valueOfStatusName(String name) {
        // Compares with equalsIgnoreCase, so "hot" and "HOT" both match Hot. A null name matches
        // nothing, and the method returns null.
        for (EnquiryStatus status : getEnquiryStatuses()) {
            if (status.name.equalsIgnoreCase(name)) return status;
        }
        return null;
    }

    /** The status with this stored value (ignoring case), or null. */
    public static EnquiryStatus valueOfStatusValue(String value) {
        // valueOfStatusValue("Converted") finds the converted entry, while an unknown value such
        // as "pending" returns null.
        for (EnquiryStatus status : getEnquiryStatuses()) {
            if (status.value.equalsIgnoreCase(value)) return status;
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getColorCode() {
        return colorCode;
    }

    @Override
    public String getItemId() {
        return value;
    }

    @Override
    public void setItemId(String itemId) {
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
