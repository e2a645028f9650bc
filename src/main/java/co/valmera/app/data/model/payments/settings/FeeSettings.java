/*
 * Mutable, parcelable fee settings for a tutor. The billing fields are editable through setters.
 * The EMI fields have getters only, so the client reads them as the server sent them. The three
 * reminder switches live in the nested Notifications object.
 */
package co.valmera.app.data.model.payments.settings;

import co.valmera.app.data.model.GsonParcelable;

/**
 * A tutor's fee settings (the server's fee_settings): tax percent and billing details, the days before a due date on
 * which students are reminded, the org's EzCred EMI option (orgEMIAllowed), the tutor's EMI switch (ezEMIAvailable: -1 not
 * set up, 0 off, 1 on) and EzCred's message.
 */
public class FeeSettings extends GsonParcelable {
    /**
     * The Parcelable contract requires this exact field name for unparcelling.
     */
    public static final Creator<FeeSettings> CREATOR = creator(FeeSettings.class);

    private int id;
    /**
     * A float percent, e.g. 18.0f for 18. It is stored as entered, and no rounding happens here.
     */
    private float tax;
    private String billingDetails;
    private String gstNumber;
    private String address;
    /**
     * Starts as a fresh Notifications with all three switches at 0. A settings object built in
     * code can then be read without a null check.
     */
    private Notifications notifications = new Notifications();
    private int orgEMIAllowed;
    /**
     * Starts at -1 so an object made without server data reads as not set up. The int default of 0
     * would read as off.
     */
    private int ezEMIAvailable = -1;
    /**
     * Has no setter. It holds whatever text the server sends and is null when none is sent.
     */
    private String ezEMIMsg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public String getBillingDetails() {
        return billingDetails;
    }

    public void setBillingDetails(String billingDetails) {
        this.billingDetails = billingDetails;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public int getOrgEMIAllowed() {
        return orgEMIAllowed;
    }

    public int getEzEMIAvailable() {
        return ezEMIAvailable;
    }

    public String getEzEMIMsg() {
        return ezEMIMsg;
    }

    /** Whether students are reminded 1, 3 and 7 days before a due date (1 yes, 0 no). */
    public static class Notifications {
        /**
         * The JSON keys "1", "3" and "7" cannot be Java identifiers, so SerializedName maps them
         * onto one, three and seven. The get1/set1-style accessors mirror those keys.
         */
        @com.google.gson.annotations.SerializedName("1")
        private int one;
        @com.google.gson.annotations.SerializedName("3")
        private int three;
        @com.google.gson.annotations.SerializedName("7")
        private int seven;

        public int get1() {
            return one;
        }

        public void set1(int value) {
            one = value;
        }

        public int get3() {
            return three;
        }

        public void set3(int value) {
            three = value;
        }

        public int get7() {
            return seven;
        }

        public void set7(int value) {
            seven = value;
        }
    }
}
