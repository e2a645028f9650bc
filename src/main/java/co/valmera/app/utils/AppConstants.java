/*
 * Enums whose constants each carry the number or string that is stored or sent, read through a
 * getter rather than through the ordinal.
 */
package co.valmera.app.utils;

public final class AppConstants {
    private AppConstants() {
    }

    /** Whether a user is logged in on this device, as the session stores it. */
    public enum UserMode {
        /**
         * Logged out is 0 and logged in is 1, the same numbers as Analytics.LoginMode.
         */
        MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1);

        private final int type;

        UserMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** The user types as the server and the session store them. */
    public enum UserType {
        /**
         * Student 1 to guest 4, the same numbers as Analytics.UserType, so the values compare
         * across the two.
         */
        STUDENT(1), PARENT(2), TUTOR(3), GUEST(4);

        private final int value;

        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The yes/no flags as the server and the login screens pass them. */
    public enum YesNo {
        NO(0), YES(1);

        private final int value;

        YesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Profiles (A07): the tabs of a user's profile, as the server names them.
    public enum ProfileTab {
        /**
         * The values are the lower-case strings, from info to assignments.
         */
        INFO("info"), BATCHES("batches"), COURSES("courses"), PERFORMANCE("performance"), PAYMENTS("payments"), ASSIGNMENTS("assignments");

        private final String value;

        ProfileTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The app's push types, as a push's "type" names them (Notifications, A16). */
    public enum PushType {
        NEW_PUSH("new_push");

        private final String value;

        PushType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The week days by name, as class timings list them (A04). */
    public enum DAY_TEXT {
        /**
         * Sunday comes first, so a constant's ordinal plus one equals the java.util.Calendar
         * DAY_OF_WEEK number for that day. MONDAY has ordinal 1, and Calendar.MONDAY is 2.
         */
        SUNDAY("Sunday"), MONDAY("Monday"), TUESDAY("Tuesday"), WEDNESDAY("Wednesday"), THURSDAY("Thursday"), FRIDAY("Friday"),
        SATURDAY("Saturday");

        private final String dayString;

        DAY_TEXT(String dayString) {
            this.dayString = dayString;
        }

        public String getDayString() {
            return dayString;
        }
    }
}
