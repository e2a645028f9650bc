/*
 * Nests an empty ResponseData inside Data; neither holds any fields, so parsing a reply into them
 * keeps nothing.
 */
package co.valmera.app.data.model.studentprofile.payments;

/** A profile's payments reply; the listing screen is handed its instalments and reads nothing of it. */
public class PaymentsResponseModel {
    public static class Data {
        public static class ResponseData {
        }
    }
}
