/*
 * Holds a phone contact for selection lists. The check field is the row's ticked state, and
 * compareTo orders contacts alphabetically so lists can be sorted directly.
 */
package co.valmera.app.data.model.contact;

import co.valmera.app.data.model.GsonParcelable;

/** A phone contact (name and mobile) and whether it is ticked in a list; contacts sort by name, ignoring case. */
public class ContactModel extends GsonParcelable implements Comparable<ContactModel> {
    public static final Creator<ContactModel> CREATOR = creator(ContactModel.class);

    private String name;
    private String mobile;
    private boolean check;

    public ContactModel() {
    }

    public ContactModel(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public int compareTo(ContactModel other) {
        // A null name compares as the empty string, so unnamed contacts sort first, and "bob" and
        // "Bob" compare as equal. The other contact itself must not be null.
        return String.CASE_INSENSITIVE_ORDER.compare(name == null ? "" : name, other.name == null ? "" : other.name);
    }
}
