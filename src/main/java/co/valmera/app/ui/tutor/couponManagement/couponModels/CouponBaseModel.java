/*
 * Wraps a single coupon in the reply's shape. Only the constructor sets data, so getData never
 * returns null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

/** One coupon in a reply ("data": {"coupon": ...}). */
public class CouponBaseModel {
    private Data data;

    public CouponBaseModel(CouponListModel coupon) {
        data = new Data();
        data.coupon = coupon;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public CouponListModel coupon;
    }
}
