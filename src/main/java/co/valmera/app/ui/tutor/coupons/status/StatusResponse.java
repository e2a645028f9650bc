/*
 * Parsed reply to a coupon delete or status change; data starts as an empty Data, and its flags
 * start null.
 */
package co.valmera.app.ui.tutor.coupons.status;

/** What a coupon's delete (deleted) or status change (updated) came to. */
public class StatusResponse {
    public Data data = new Data();

    public static class Data {
        public Boolean deleted;
        public Boolean updated;
    }
}
