/*
 * Holds the filter groups for choosing recipients, all reached through getData. The user-type,
 * batch and course groups are created empty and final, so callers fill them by adding to the lists
 * the getters return. The app-downloads group is set as a whole and stays null until
 * setAppDownloads.
 */
package co.valmera.app.data.model.chatV2.filters;

import java.util.ArrayList;

/** The recipient filters: user types, batches, courses and app downloads. */
public class FiltersData {
    private final Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private final UserTypes userType = new UserTypes();
        private final BatchData batchData = new BatchData();
        private final CourseData courseData = new CourseData();
        /**
         * Unlike the other groups it is not built in advance, so readers must check it for null.
         */
        private AppDownloads appDownloads;

        public UserTypes getUserType() {
            return userType;
        }

        public BatchData getBatchData() {
            return batchData;
        }

        public CourseData getCourseData() {
            return courseData;
        }

        public AppDownloads getAppDownloads() {
            return appDownloads;
        }

        public void setAppDownloads(AppDownloads appDownloads) {
            this.appDownloads = appDownloads;
        }
    }

    public static class UserTypes {
        /**
         * Every option list holds UserType whatever it describes, since batches and courses are
         * id-and-name pairs too.
         */
        private final ArrayList<UserType> userTypeList = new ArrayList<>();

        public ArrayList<UserType> getUserTypeList() {
            return userTypeList;
        }
    }

    public static class BatchData {
        private final ArrayList<UserType> batchesList = new ArrayList<>();

        public ArrayList<UserType> getBatchesList() {
            return batchesList;
        }
    }

    public static class CourseData {
        private final ArrayList<UserType> coursesList = new ArrayList<>();

        public ArrayList<UserType> getCoursesList() {
            return coursesList;
        }
    }
}
