/*
 * The outer class holds nothing; it only groups the nested classes of a course page's overview.
 * OverViewModel pairs the course part with its coupons. OverViewCourseModel groups details,
 * prices, metadata, validity, tax, video limits, sampling and categories, each in its own class,
 * so one section can be read or passed on alone. All fields are public and mutable. Boxed fields
 * stay null when absent and primitive ones read 0. The few initialised fields keep their defaults
 * when an object is built through its constructor.
 */
package co.valmera.app.data.model.videostore.overview;

import java.util.ArrayList;

/** The online course page's overview: the course, its price, states and the tutor's options (metadata). */
public class GetOverviewModel {

    public static class OverViewModel {
        public OverViewCourseModel overViewCourseModel;
        /** The coupon the course page offers (and its codes), for the coupon field of the overview tab. */
        public CourseCouponsModel coupons;
    }

    public static class OverViewCourseModel {
        public OverviewCourseDetailModel details;
        public PriceDetails priceDetails;
        public MetaData metadata;
        public ArrayList<States> states;
        public CreatedBy createdBy;
        public Duration duration;
        public TaxDetails taxDetails;
        public VideoRestrictionModel videoRestrictionModel;
        public SamplingData samplingData;
        /**
         * Reuses the store's CategoryResponse, selection flag included, written with its full name
         * because the class name alone would not be imported here.
         */
        public ArrayList<co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse> categories;
    }

    /** The course's validity: lifetime, a fixed expiry date, or expiryDateValue of expiryDateType (1 days, 2 months, 3 years). */
    public static class Duration {
        /**
         * isLifetime is an int flag, while isExpiryFixed is boxed and may be null. The span is
         * expiryDateValue counted in expiryDateType units: 6 with type 2 is six months.
         */
        public int isLifetime;
        public Integer isExpiryFixed;
        public int expiryDateValue;
        public int expiryDateType;
        public String fixedExpiryDate;
    }

    public static class TaxDetails {
        /**
         * An int flag that reads 0 when the reply leaves it out.
         */
        public int ifInclude;
    }

    /** Whether the course's videos play on the web and their limits (-1: none): views, and watching time in ms. */
    public static class VideoRestrictionModel {
        public int isWebVideoAllowed;
        public int isVideoRestricted;
        /**
         * Both start at -1 (none), so an object built without these values reads as unrestricted
         * rather than as a limit of 0.
         */
        public int videoMaxCount = -1;
        public long videoMaxDuration = -1;
    }

    /** The free preview of the course's videos: the edit form's section about it. */
    public static class SamplingData {
        public String headerText;
        public Integer showNewIcon;
        public String text;
        public Integer isEnabled;
        public Integer isEditable;
        public Integer showHint;
        public String hintText;
    }

    /** What resellers pay: the owner's minimum (minPrice) and share (priceShare, percent), the resale floor. */
    public static class ResalePricing {
        /**
         * All three are strings, not numbers, so a caller must parse them first; a priceShare of
         * "30" stands for 30 percent.
         */
        public String minPrice;
        public String priceShare;
        public String resellerMinimumPrice;
    }

    public static class OverviewCourseDetailModel {
        public String name;
        public String description;
        public String thumbnail;
        public String shareUrl;
        /**
         * A boxed Float, so it reads null when absent; PriceDetails and MetaData each carry their
         * own discount as well.
         */
        public Float discount;
        public Label label;
        public Label tag;
    }

    public static class Label {
        public String text;
        public String iconUrl;
    }

    /** Prices in rupees; totalPayableAmount is what the checkout takes; totalAmount -1: no original price. */
    public static class PriceDetails {
        /**
         * coursePrice and discount are boxed, but totalAmount and totalPayableAmount are longs
         * that read 0 when absent, so a payable amount of 0 cannot be told apart from a missing
         * one.
         */
        public Float coursePrice;
        public long totalAmount;
        public long totalPayableAmount;
        public int isPreview;
        public Float discount;
        public Float handlingFactor;
        public int ifFeeHandledByTutor;
        public ResalePricing resalePricing;
    }

    public static class CreatedBy {
        public ArrayList<ResellPermissionModel> sharedPermissions;
    }

    /** What the user may do with the course (1 allows) and its state for the user. */
    public static class MetaData {
        public int isMoreOptionEnabled;
        public String tncUrl;
        public int canPublishCourse;
        public int canEditCourse;
        public int canDeleteCourse;
        public int canMarkAsFeatured;
        public int canEditPermissions;
        public String singlePaymentLink;
        public int isPublished;
        public int isFeatured;
        /**
         * isOwn and isPurchased are boxed here, while CourseBaseModel keeps isPurchased as an int;
         * here null means the reply did not say.
         */
        public Integer isOwn;
        public int isReselling;
        public Integer isPurchased;
        public Integer isRecommendedCourseAvailable;
        public Float price;
        public Float discount;
        public int isShareable;
        public Integer isPriceEditable;
        public Integer isNameEditable;
        public Integer isDescriptionEditable;
        public Integer isImageEditable;

        public String getTncUrl() {
            return tncUrl;
        }
    }

    /** A state (of India) a buyer is billed in. */
    public static class States {
        /**
         * With the no-arg constructor, name starts non-null while key starts null.
         */
        public String name = "";
        public String key;

        public States() {
        }

        public States(String name, String key) {
            this.name = name;
            this.key = key;
        }
    }
}
