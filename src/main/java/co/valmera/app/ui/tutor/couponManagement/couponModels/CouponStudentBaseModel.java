/*
 * Wraps one reply about a coupon's reach: data and its details are created up front, so getDetails
 * never returns null. The counts, the minimum value and both lists have no initial value, so they
 * stay null until filled.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import java.util.ArrayList;

/** A page of what a coupon applies to: its eligible courses (with its minimum order value) or its students. */
public class CouponStudentBaseModel {
    public Data data = new Data();

    public static class Data {
        private Details details = new Details();

        public Details getDetails() {
            return details;
        }
    }

    public static class Details {
        public Integer eligibleCount;
        public Float minimumCartValue;
        /**
         * Null, not empty, until set, like students below; check before iterating.
         */
        public ArrayList<CoursesModel> courses;
        public Integer count;
        public ArrayList<UsersModel> students;

        public Integer getEligibleCount() {
            return eligibleCount;
        }

        public Float getMinimumCartValue() {
            return minimumCartValue;
        }

        public ArrayList<CoursesModel> getCourses() {
            return courses;
        }

        public Integer getCount() {
            return count;
        }

        public ArrayList<UsersModel> getStudents() {
            return students;
        }
    }
}
