/*
 * Unwraps the org details reply in two levels: the JSON "data" object maps to orgDetailsData
 * through @SerializedName, and inside it organizationDetails holds the OrganizationDetails. Either
 * level stays null when absent, so a caller goes through getOrgDetailsData() and then
 * getOrganizationDetails() with a null check at each step.
 */
package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.annotations.SerializedName;

public class OrgDetailsResponse {
    @SerializedName("data")
    private OrgDetailsData orgDetailsData;

    public OrgDetailsData getOrgDetailsData() {
        return orgDetailsData;
    }

    public void setOrgDetailsData(OrgDetailsData orgDetailsData) {
        this.orgDetailsData = orgDetailsData;
    }

    public static class OrgDetailsData {
        private OrganizationDetails organizationDetails;

        public OrganizationDetails getOrganizationDetails() {
            return organizationDetails;
        }

        public void setOrganizationDetails(OrganizationDetails organizationDetails) {
            this.organizationDetails = organizationDetails;
        }
    }
}
