package co.valmera.app.data.model.login_signup_otp;

public class GuestLoginDetails {
    private int guestId;
    private OrganizationDetails organizationDetails;

    public int getGuestId() {
        return guestId;
    }

    public void setGuestId(int guestId) {
        this.guestId = guestId;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    public void setOrganizationDetails(OrganizationDetails organizationDetails) {
        this.organizationDetails = organizationDetails;
    }
}
