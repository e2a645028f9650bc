/*
 * Describes one follow-up type (call, demo class or counselling) as a selectable item with a key
 * value, display name, drawable icon and selection flag, which can also be sent through a Parcel.
 * getEnquiryFollowups makes the fixed set of three, and the two valueOf methods search a freshly
 * built set. Unlike the key constants, the Selectable id comes from the icon resource.
 */
package co.valmera.app.data.model.enquiry;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;

public class EnquiryFollowup implements Selectable {

    public static final String CALL = "call";
    public static final String COUNSELLING = "counselling";
    public static final String DEMO_CLASS = "demo";
    public String value;
    public String name;
    public boolean isSelected;
    public int icon;

    public EnquiryFollowup(String value, String followupName, int icon) {
        this.value = value;
        this.name = followupName;
        this.icon = icon;
    }

    /**
     * Each call makes new objects, so a selection set on one returned list does not appear in
     * another. The order is Call, Demo Class, Counselling.
     */
    public static ArrayList<EnquiryFollowup> getEnquiryFollowups() {
        ArrayList<EnquiryFollowup> enquiryFollowupList = new ArrayList<>();
        enquiryFollowupList.add(new EnquiryFollowup(CALL, "Call", R.drawable.ic_call_green));
        enquiryFollowupList.add(new EnquiryFollowup(DEMO_CLASS, "Demo Class", R.drawable.ic_demo_class));
        enquiryFollowupList.add(new EnquiryFollowup(COUNSELLING, "Counselling", R.drawable.ic_counselling));

        return enquiryFollowupList;
    }

    /**
     * Uses a case-insensitive substring match on the display name and returns the first hit. For
     * example, "class" gives Demo Class and "coun" gives Counselling. Null input, or no match,
     * returns null.
     */
    public static EnquiryFollowup valueOfFollowupName(String enquiryFollowup) {
        if (enquiryFollowup == null) {
            return null;
        }
        for (EnquiryFollowup enquiryFollowupItem : getEnquiryFollowups()) {
            if (enquiryFollowupItem.getName().toLowerCase().contains(enquiryFollowup.toLowerCase())) {
                return enquiryFollowupItem;
            }
        }

        return null;
    }

    /**
     * Uses the same substring rule on the key. For example, "c" returns Call, because "call" comes
     * before "counselling" in the list.
     */
    public static EnquiryFollowup valueOfFollowupValue(String enquiryFollowup) {
        if (enquiryFollowup == null) return null;

        for (EnquiryFollowup enquiryFollowupItem : getEnquiryFollowups()) {
            if (enquiryFollowupItem.getValue().toLowerCase().contains(enquiryFollowup.toLowerCase())) {
                return enquiryFollowupItem;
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
     * The id is the icon resource number as a decimal string, not the value key. Two entries get
     * the same id whenever they share an icon.
     */
    @Override
    public String getItemId() {
        return String.valueOf(getIcon());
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
        // The selection flag is written as a byte, 1 for selected and 0 otherwise, and read back
        // as true for any non-zero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * The read order matches writeToParcel field for field; both sides must change together.
     */
    public EnquiryFollowup(Parcel in) {
        this.value = in.readString();
        this.name = in.readString();
        this.icon = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<EnquiryFollowup> CREATOR = new Parcelable.Creator<EnquiryFollowup>() {
        @Override
        public EnquiryFollowup createFromParcel(Parcel source) {
            return new EnquiryFollowup(source);
        }

        @Override
        public EnquiryFollowup[] newArray(int size) {
            return new EnquiryFollowup[size];
        }
    };
}
