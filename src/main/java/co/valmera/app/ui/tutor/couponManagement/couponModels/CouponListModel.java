/*
 * Plain public fields filled from a coupon reply. Every field is nullable, so callers give
 * defaults; the coupon presenters, for example, treat a missing minimumCartValueAllowed as 1.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import java.util.ArrayList;

/**
 * A stored coupon ("coupons"), with the status the server works out for it (ACTIVE, INACTIVE, EXPIRED, EXHAUSTED
 * or COMING SOON) and how often it was used (usageCount).
 */
public class CouponListModel {
    public Integer id;
    public String name;
    public String code;
    public String couponType;
    public String discountType;
    public Float amount;
    public Float maxAmount;
    public String startDateTime;
    public String endDateTime;
    public Float minimumCartValueAllowed;
    /**
     * In the history's change records, -1 for totalLimit or userLimit reads as No Limit.
     */
    public Integer totalLimit;
    public Integer userLimit;
    public Boolean applicableToAllCourses;
    public Boolean applicableToAllStudents;
    public Boolean visible;
    public Boolean isActive;
    public ArrayList<Integer> courseIds;
    public ArrayList<Integer> userIds;
    public String status;
    public Integer usageCount;
}
