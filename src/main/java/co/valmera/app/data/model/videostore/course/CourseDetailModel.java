/*
 * The course record of ApiHelper.getStoreCourse, with public fields and no accessors, so any code
 * may set them directly. Built through its default constructor, it starts with expiryDateType 1
 * and an empty batches list. A record that sets neither therefore reads as days with no batches.
 * An explicit null in the reply would replace the list with null.
 */
package co.valmera.app.data.model.videostore.course;

import java.util.ArrayList;

import co.valmera.app.data.model.videostore.overview.GetOverviewModel;
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel;

/**
 * A course of the store as the server keeps it ("courses"): its text, price and discount (rupees), what the
 * buyer pays (totalPayableAmount, in the checkout's unit), validity (lifetime, or expiryDateValue of
 * expiryDateType: 1 days, 2 months, 3 years), its sub-courses (batches), the states a buyer picks from, the
 * page's tabs and the tutor's flags. isPurchased, receiptDate and receiptUrl are filled in per user from
 * the user's purchase.
 */
public class CourseDetailModel {
    public int id;
    public String name;
    public String description;
    public String thumbnail;
    public float price;
    public float discount;
    public long totalPayableAmount;
    public int lifetime;
    public int expiryDateValue;
    public int expiryDateType = 1;
    public ArrayList<CourseDetailBatchModel> batches = new ArrayList<>();
    public int isPurchased;
    public String receiptDate;
    public String receiptUrl;
    public String tncUrl;
    public String shareUrl;
    public int tutorId;
    public int isPublished;
    public int isFeatured;
    public int isPreview;
    public String singlePaymentLink;
    public ArrayList<GetOverviewModel.States> states;
    public ArrayList<ResellPermissionModel> sharedPermissions;
    public ArrayList<Integer> recommendedCourseIds;
    public GetOverviewModel.Label label;
    public GetOverviewModel.Label tag;

    /**
     * One entry of batches: its batchCode and name, each left null when the record omits it.
     */
    public static class CourseDetailBatchModel {
        public String batchCode;
        public String name;
    }
}
