/*
 * Holds one page of coupon cards and the total number of matches; data and its coupons list start
 * non-null, so a caller can fill them in place.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import java.util.ArrayList;

/** A page of the coupon list: its coupons and how many match in all. */
public class CouponListingBaseModel {
    public Data data = new Data();

    public static class Data {
        public int total;
        public ArrayList<CouponListingModel> coupons = new ArrayList<>();
    }
}
