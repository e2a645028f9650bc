/*
 * Wraps CourseList, which the app builds from one page of courses, so the page and its totals
 * travel as one value. All fields are final and set only by the constructors. totalCount counts
 * every match, not just this page: 20 courses loaded against a totalCount of 53 leaves 33 still to
 * fetch. categoryIdHeader passes through unread here.
 */
package co.valmera.app.data.model.videostore.course;

import java.util.ArrayList;

/** One page of the store's course list, the number of all matches and the list's header. */
public class CourseListModel {
    private final CourseList courseList;

    public CourseListModel(CourseList courseList) {
        this.courseList = courseList;
    }

    public CourseList getCourseList() {
        return courseList;
    }

    public static class CourseList {
        private final ArrayList<CourseBaseModel> courses;
        private final int totalCount;
        private final String categoryIdHeader;

        public CourseList(ArrayList<CourseBaseModel> courses, int totalCount, String categoryIdHeader) {
            this.courses = courses;
            this.totalCount = totalCount;
            this.categoryIdHeader = categoryIdHeader;
        }

        public ArrayList<CourseBaseModel> getCourses() {
            return courses;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public String getCategoryIdHeader() {
            return categoryIdHeader;
        }
    }
}
