/*
 * Response envelope whose nullable data list stays null until set, so readers need a null check.
 */
package co.valmera.app.data.model.signups

/** The server's list of countries the sign-up screen offers. */
class CountryListResponse {
    var data: ArrayList<CountryResponse>? = null
}
