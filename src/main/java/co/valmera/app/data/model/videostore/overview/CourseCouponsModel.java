/*
 * Mutable public fields filled from the coupons reply. couponsList and priceDetails start empty,
 * so an absent key reads as an empty list, though an explicit null replaces it. SubmitButton.value
 * and Coupon.discount are longs, so they hold no fractions, unlike the float prices of the course
 * models. PriceRow keeps label and value as ready strings and can also be built in the app.
 */
package co.valmera.app.data.model.videostore.overview;

import java.util.ArrayList;

/**
 * The coupons of a store course: the coupon applied for the user (label: its code, redemption id and the
 * link label the course page shows) and each coupon with the price rows it gives.
 */
public class CourseCouponsModel {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public Label label;
        public ArrayList<Coupon> couponsList = new ArrayList<>();

        public Label getLabel() {
            return label;
        }
    }

    public static class Label {
        public String code;
        public String text;
        /**
         * A string, unlike Coupon.id, which is an int.
         */
        public String redeemId;
        public String linkText;
        public String linkTextColor;
        public SubmitButton submitButton;

        public String getText() {
            return text;
        }

        public String getRedeemId() {
            return redeemId;
        }
    }

    /** The pay button: its text and the amount it pays. */
    public static class SubmitButton {
        public String text;
        public long value;
    }

    public static class Coupon {
        public int id;
        public String code;
        public long discount;
        public ArrayList<PriceRow> priceDetails = new ArrayList<>();
    }

    public static class PriceRow {
        public String label;
        public String value;

        public PriceRow(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
