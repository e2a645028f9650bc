/*
 * Because it extends UserLoginDetails, a guest record carries every login field, token and user
 * included, beside guestId.
 */
package co.valmera.app.data.model.login_signup_otp;

/** A guest's login: the user login details (user, org) and the guest id. */
public class GuestLoginDetails extends UserLoginDetails {
    private int guestId;

    public int getGuestId() {
        return guestId;
    }

    public void setGuestId(int guestId) {
        this.guestId = guestId;
    }
}
