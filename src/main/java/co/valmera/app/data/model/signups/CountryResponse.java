/*
 * Mutable, parcelable picker row. Letter-header rows and country rows share this type and are told
 * apart only by isHeader. A header row leaves the country fields empty.
 */
package co.valmera.app.data.model.signups;

import co.valmera.app.data.model.GsonParcelable;

/** A country the sign-up screen offers: name, flag, dial code (countryISO, e.g. "+91") and ISO code (courtryCode, e.g. "IN"); isHeader marks a letter row of the picker. */
public class CountryResponse extends GsonParcelable {
    /**
     * The Parcelable contract requires this exact field name.
     */
    public static final Creator<CountryResponse> CREATOR = creator(CountryResponse.class);

    private String countryname;
    private String countryFlag;
    private String countryISO;
    /**
     * The field name is kept as spelled. Without SerializedName, a Gson mapping takes the key from
     * the field name, so renaming it changes the key.
     */
    private String courtryCode;
    /**
     * Defaults to false, so rows parsed from country data are country rows unless marked.
     */
    private boolean isHeader;

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public String getCourtryCode() {
        return courtryCode;
    }

    public void setCourtryCode(String courtryCode) {
        this.courtryCode = courtryCode;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }
}
