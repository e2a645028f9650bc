/*
 * Plain fields for one course; price and discount are floats with no rule tying them together
 * here.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

/** A store course ("courses") a coupon applies to. */
public class CoursesModel {
    public int id;
    public String name;
    public float price;
    public float discount;
}
