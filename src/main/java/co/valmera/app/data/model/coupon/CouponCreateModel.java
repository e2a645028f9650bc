/*
 * Holds a coupon while it is being built, as public mutable fields with only the code also read
 * through a getter. The fields use boxed types, so a value no step has set stays null rather than
 * zero or false.
 */
package co.valmera.app.data.model.coupon;

import com.google.gson.JsonArray;

/**
 * A coupon as the create/edit steps fill it and send it to the server ("coupons"): the discount (FLAT amount or
 * PERCENTAGE with an optional cap, -1 none), validity (epoch millis as text, end "-1" lifetime), minimum order,
 * offer name and code, PUBLIC/PRIVATE, all or specific courses and students, usage limits (-1 unlimited) and the
 * course and student picks as their screens' action logs.
 */
public class CouponCreateModel {
    public String discountType;
    public String creditMode;
    public Float amount;
    public Float maxAmount;
    public String startDateTime;
    public String endDateTime;
    /**
     * This is the only field with a default. A coupon that no step gives a minimum order carries
     * 1, not null.
     */
    public Float minimumCartValueAllowed = 1f;
    public Boolean isActive;
    public String name;
    public String code;
    public String couponType;
    public Boolean applicableToAllStudents;
    public Boolean applicableToAllCourses;
    public Integer totalLimit;
    public Integer userLimit;
    public Boolean visible;
    public JsonArray appliedFiltersUsers;
    public JsonArray appliedFiltersCourses;

    public String getCode() {
        return code;
    }
}
