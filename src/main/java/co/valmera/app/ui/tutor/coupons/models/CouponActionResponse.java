/*
 * Built by the details presenter, not parsed; data starts non-null so its fields can be set in
 * place, and a failed field update leaves both of them null.
 */
package co.valmera.app.ui.tutor.coupons.models;

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel;

/** What a change to a coupon came to: the deletion done (success) or the coupon as stored after it (updatedCoupon). */
public class CouponActionResponse {
    public Data data = new Data();

    public static class Data {
        public Boolean success;
        public CouponListModel updatedCoupon;
    }
}
