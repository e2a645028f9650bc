/*
 * Gives the organisation's stored details through one getter, which returns OrganizationDetails
 * whatever T is.
 */
package co.valmera.app.data.local.store;

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;

/** What the app keeps of the institute (T): its details as the server last sent them. */
public interface DataStore<T> {
    OrganizationDetails getOrganizationDetails();
}
