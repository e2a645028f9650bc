/*
 * The attendance page lives in the nested AttendanceData; the outer class only scopes it. The
 * month counts cover the page's classes, e.g. monthPresentCount 6 of monthTotalCount 8, while
 * totalPresentCount and totalAttendance cover the whole history.
 */
package co.valmera.app.data.model.attendance;

import java.util.ArrayList;

/** A student's attendance in a batch: the month's classes (a page) with the month's and the overall counts. */
public class StudentAttendanceModel {

    public static class AttendanceData {
        private int totalPresentCount;
        private int totalAttendance;
        private int monthPresentCount;
        private int monthTotalCount;
        /**
         * Starts empty rather than null.
         */
        private ArrayList<StudentAttendance> studentAttendances = new ArrayList<>();

        public int getTotalPresentCount() {
            return totalPresentCount;
        }

        public int getTotalAttendance() {
            return totalAttendance;
        }

        public int getMonthPresentCount() {
            return monthPresentCount;
        }

        public int getMonthTotalCount() {
            return monthTotalCount;
        }

        public ArrayList<StudentAttendance> getStudentAttendances() {
            return studentAttendances;
        }
    }
}
