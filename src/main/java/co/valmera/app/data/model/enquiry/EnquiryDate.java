/*
 * Describes one date-range filter choice: a key value, a display name, a drawable icon and a
 * selection flag, shown through Selectable and passed between Android components as a Parcelable.
 * getEnquiryDates builds the fixed set of five choices, and the two lookup methods search that set
 * by name or by value. The Parcel constructor reads fields in the same order that writeToParcel
 * writes them.
 */
package co.valmera.app.data.model.enquiry;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;

/**
 * The public String constants are the keys stored in value, and getItemId returns that key.
 */
public class EnquiryDate implements Selectable {

    public static final String ALL_DAYS = "alldays";
    public static final String LAST_14_days = "last14days";
    public static final String LAST_7_DAYS = "last7days";
    public static final String LAST_MONTH = "lastmonth";
    public static final String CUSTOM = "custom";
    public String value;
    public String name;
    public boolean isSelected;
    public int icon;

    public EnquiryDate(String value, String dateName, int icon) {
        this.value = value;
        this.name = dateName;
        this.icon = icon;
    }

    /**
     * Builds a new list on every call, so isSelected changes on returned items never carry into
     * later calls or into the lookups below. The list order is All, Last 7 days, Last 14 days,
     * Last month, Custom, and lookups take the first match in that order.
     */
    public static ArrayList<EnquiryDate> getEnquiryDates() {
        ArrayList<EnquiryDate> enquiryDateList = new ArrayList<>();
        enquiryDateList.add(new EnquiryDate(ALL_DAYS, "All", R.drawable.ic_demo_class));
        enquiryDateList.add(new EnquiryDate(LAST_7_DAYS, "Last 7 days", R.drawable.ic_demo_class));
        enquiryDateList.add(new EnquiryDate(LAST_14_days, "Last 14 days", R.drawable.ic_counselling));
        enquiryDateList.add(new EnquiryDate(LAST_MONTH, "Last month", R.drawable.ic_counselling));
        enquiryDateList.add(new EnquiryDate(CUSTOM, "Custom", R.drawable.ic_counselling));

        return enquiryDateList;
    }

    /**
     * Matches by case-insensitive substring on the display name, not by equality. For example,
     * "month" matches "Last month", while "last" returns "Last 7 days" because it comes before the
     * other "Last ..." entries. Null input, or input matching no name, gives null.
     */
    public static EnquiryDate valueOfDatesName(String enquiryDate) {
        if (enquiryDate == null) {
            return null;
        }
        for (EnquiryDate enquiryDateItem : getEnquiryDates()) {
            if (enquiryDateItem.getName().toLowerCase().contains(enquiryDate.toLowerCase())) {
                return enquiryDateItem;
            }
        }

        return null;
    }

    /**
     * Uses the same substring rule on the key. For example, "days" returns the ALL_DAYS entry,
     * because "alldays" is first in the list and contains "days".
     */
    public static EnquiryDate valueOfDatesValue(String enquiryDate) {
        if (enquiryDate == null) return null;

        for (EnquiryDate enquiryDateItem : getEnquiryDates()) {
            if (enquiryDateItem.getValue().toLowerCase().contains(enquiryDate.toLowerCase())) {
                return enquiryDateItem;
            }
        }

        return null;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getItemName() {
        return getName();
    }

    /**
     * The id is the key constant, so every entry has its own id.
     */
    @Override
    public String getItemId() {
        return getValue();
    }

    @Override
    public void setItemId(String itemId) {

    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.name);
        dest.writeInt(this.icon);
        // Stores the boolean as one byte, 1 or 0, because it is written with writeByte; the Parcel
        // constructor reads any non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read in exactly the order writeToParcel writes (value, name, icon, selection byte);
     * changing either side alone misreads every field after the change.
     */
    public EnquiryDate(Parcel in) {
        this.value = in.readString();
        this.name = in.readString();
        this.icon = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<EnquiryDate> CREATOR = new Parcelable.Creator<EnquiryDate>() {
        @Override
        public EnquiryDate createFromParcel(Parcel source) {
            return new EnquiryDate(source);
        }

        @Override
        public EnquiryDate[] newArray(int size) {
            return new EnquiryDate[size];
        }
    };
}
