/*
 * Wraps the tutor's report figures in a nested TutorDashboard that the outer model holds in a
 * final field. The counts of batches, students, sign-ups, attendances, classes and tests are longs
 * and have setters. The SMS, coin, trend and live-class figures are read-only. The coin totals are
 * strings that default to "0", while projectedCoins is a double.
 */
package co.valmera.app.data.model.tutordashboard;

/** The tutor's reports: batches, students (on the app), classes, attendance, tests, SMS, coins and live minutes. */
public class TutorDashboardModel {
    private final TutorDashboard tutorDashboard;

    /**
     * Accepts null, in which case getTutorDashboard returns null.
     */
    public TutorDashboardModel(TutorDashboard tutorDashboard) {
        this.tutorDashboard = tutorDashboard;
    }

    public TutorDashboard getTutorDashboard() {
        return tutorDashboard;
    }

    public static class TutorDashboard {
        private long batches;
        private long students;
        private long signedUpStudents;
        private long attendances;
        private long classes;
        private long tests;
        /**
         * Two separate SMS counts; nothing here relates sms to totalSMS.
         */
        private int sms;
        private int totalSMS;
        /**
         * Both coin strings start at "0", so a dashboard built without coin data reads "0" rather
         * than null, unless a null is written in.
         */
        private String totalCoins = "0";
        private String lastMonthCoins = "0";
        private double projectedCoins;
        /**
         * An int code with no constant defined here; the getter returns it as is.
         */
        private int projectedTrend;
        /**
         * An int flag, not a boolean.
         */
        private int isLiveClassEnabled;
        /**
         * A String that is null when not given, unlike the coin strings, which default to "0".
         */
        private String liveVideoCreditLeft;

        public long getBatches() {
            return batches;
        }

        public void setBatches(long batches) {
            this.batches = batches;
        }

        public long getStudents() {
            return students;
        }

        public void setStudents(long students) {
            this.students = students;
        }

        public long getSignedUpStudents() {
            return signedUpStudents;
        }

        public void setSignedUpStudents(long signedUpStudents) {
            this.signedUpStudents = signedUpStudents;
        }

        public long getAttendances() {
            return attendances;
        }

        public void setAttendances(long attendances) {
            this.attendances = attendances;
        }

        public long getClasses() {
            return classes;
        }

        public void setClasses(long classes) {
            this.classes = classes;
        }

        public long getTests() {
            return tests;
        }

        public void setTests(long tests) {
            this.tests = tests;
        }

        public int getSms() {
            return sms;
        }

        public int getTotalSMS() {
            return totalSMS;
        }

        public String getTotalCoins() {
            return totalCoins;
        }

        public String getLastMonthCoins() {
            return lastMonthCoins;
        }

        public double getProjectedCoins() {
            return projectedCoins;
        }

        public int getProjectedTrend() {
            return projectedTrend;
        }

        public int getIsLiveClassEnabled() {
            return isLiveClassEnabled;
        }

        public String getLiveVideoCreditLeft() {
            return liveVideoCreditLeft;
        }
    }
}
