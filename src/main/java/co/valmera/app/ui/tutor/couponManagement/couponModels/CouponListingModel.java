/*
 * Describes one coupon card in the listing; the nested Code and Value holders are created with the
 * object, so code, status and type can be set through them without a null check.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

/**
 * A coupon's card in the list: its name and code, status (ACTIVE, INACTIVE, EXPIRED, EXHAUSTED, COMING SOON), type
 * (Public or Private), what it gives (detail) and whether the tutor may change it (isEditable 1).
 */
public class CouponListingModel {
    public String name;
    public Code code = new Code();
    public Value status = new Value();
    public Value type = new Value();
    public String detail;
    public Integer isEditable;

    public static class Code {
        public String code;
    }

    public static class Value {
        public String value;
    }
}
